/*
 * Supplies a fixed grid of nine cells for a PIN or pattern display, each inflated from the same
 * item layout with a small icon. setmPwd parses the entered digits into arrPwd and asks the grid
 * to redraw. getView then walks those digits for every cell.
 */
package com.velnevik.ui.pattern;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class LockAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Digits parsed from the comma-separated password; null means nothing is entered.
     */
    private int[] arrPwd;

    public LockAdapter(Context context){
        mContext = context;
    }

    /**
     * Only input containing a comma is parsed, e.g. "1,5,9" gives {1, 5, 9}. A single value
     * without a comma leaves arrPwd and the grid unchanged, and empty or null input clears them. A
     * non-numeric part makes parseInt throw NumberFormatException partway through filling arrPwd.
     */
    public void setmPwd(String pwd) {

        if(!TextUtils.isEmpty(pwd)){
            if(pwd.contains(",")){
                String[] arrStrPwd = pwd.split(",");
                if(arrStrPwd!=null&&arrStrPwd.length>0){
                    arrPwd = new int[arrStrPwd.length];
                    int i=0;
                    for(;i<arrStrPwd.length;i++){
                        arrPwd[i] = Integer.parseInt(arrStrPwd[i]);
                    }
                    if(i==arrStrPwd.length){
                        notifyDataSetChanged();
                    }
                }
            }
        }else{
            arrPwd = null;
            notifyDataSetChanged();
        }

    }

    @Override
    public int getCount() {
        // Always nine cells, one for each digit from 1 to 9, whatever arrPwd holds.
        return 9;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call rather than reusing convertView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.jq_pattern_pin_item, null);
        ImageView imageViewDIcon = (ImageView) view.findViewById(R.id.item_setlock_little_iv);

        if(arrPwd!=null&&arrPwd.length>0){
            for(int pwd:arrPwd){
                switch (pwd){
                    case 1:
                        break;
                    case 2:

                        break;
                    case 3:

                        break;
                    case 4:

                        break;
                    case 5:

                        break;
                    case 6:

                        break;
                    case 7:

                        break;
                    case 8:

                        break;
                    case 9:

                        break;
                    default:
                        break;

                }
            }
        }

        return view;
    }
}

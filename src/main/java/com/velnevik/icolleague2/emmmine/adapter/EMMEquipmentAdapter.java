/*
 * Lists device records (DeviceInfo) with name, model and last-login time. The row whose device ID
 * matches this device's ID gets the nowEquip marker. Rows are recycled through EquipmentHolder
 * tags. All binding runs inside one try/catch that prints any exception and still returns the
 * view, so one bad record yields a partly bound row instead of a crash. Tapping a row opens
 * EMMDeviceDetailsActivity for that record.
 */
package com.velnevik.icolleague2.emmmine.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanretia.base.util.EMMLoginDataUtil;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.tools.entity.DeviceInfo;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.activity.EMMDeviceDetailsActivity;
import com.velnevik.icolleague2.emmmine.activity.EMMTimeControlActivity;

import java.util.List;

public class EMMEquipmentAdapter extends BaseAdapter {
    private Context context;
    private List<DeviceInfo> mDeviceInfos;
    
    
    public EMMEquipmentAdapter(Context context,List<DeviceInfo> devices) {
        this.context = context;
        this.mDeviceInfos = devices;
    }

    @Override
    public int getCount() {
        return  mDeviceInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return  mDeviceInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Catches every exception thrown while inflating or binding, including the one from
        // calling equals on a null device ID.
        try {
            EquipmentHolder holder ;
            if (convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.emm_equipment_item, parent, false);
                holder  =  new EquipmentHolder();
                holder.ownerName = (TextView) convertView.findViewById(R.id.equipment_tv_owner);
                holder.nowEquip = (TextView) convertView.findViewById(R.id.equipment_bt_now_equip);
                holder.nowControl = (TextView) convertView.findViewById(R.id.equipment_now_control);
                holder.equipType=    (TextView) convertView.findViewById(R.id.equipment_tv_type);
                holder.lastLoginTime=  (TextView) convertView.findViewById(R.id.equipment_tv_login);
                holder.equipmentItem=(LinearLayout) convertView.findViewById(R.id.emm_my_equipment_ll_item);


                convertView.setTag(holder);
            }else {
                holder = (EquipmentHolder) convertView.getTag();
            }
            final DeviceInfo info = mDeviceInfos.get(position);
            // Compares the record's ID with this device's ID from EMMInternalUtil. The match
            // narrows the name to 8 ems and shows nowEquip; every other row allows 100 ems and
            // hides nowEquip.
            if (info.getUidmobiledevid().equals(EMMInternalUtil.getDeviceID(context))) {
                holder.ownerName.setMaxEms(8);
                holder.nowEquip.setVisibility(View.VISIBLE);
                holder.nowControl.setVisibility(View.GONE);
            } else {
                holder.ownerName.setMaxEms(100);
                holder.nowEquip.setVisibility(View.GONE);
                // For other devices, the licence control flag from EMMLoginDataUtil decides
                // whether nowControl is visible, and it is read again on every bind.
                boolean  isControl = EMMLoginDataUtil.getInstance(context).getLicenseControl();
                if (isControl) {
                    holder.nowControl.setVisibility(View.VISIBLE);
                } else {
                    holder.nowControl.setVisibility(View.GONE);
                }
            }

            holder.ownerName.setText(info.getStrdevname());

            // A missing time or model becomes an empty string, so both TextViews are always
            // overwritten on a recycled row.
            String time = "";
            if(!TextUtils.isEmpty(info.getDtloginlasttime())){
                time =  info.getDtloginlasttime();
            }
            String type = "";
            if(!TextUtils.isEmpty(info.getStrdevmodel())){
                type =  info.getStrdevmodel();
            }

            holder.nowControl.setVisibility(View.GONE);

            holder.equipType.setText(type);
            holder.lastLoginTime.setText(time);
                // Set again on each bind so the button carries this row's DeviceInfo. Passing it
                // with putExtra requires DeviceInfo to be Serializable or Parcelable.
                holder.nowControl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, EMMTimeControlActivity.class);
                        intent.putExtra("info", info);
                        context.startActivity(intent);
                    }
                });
            /**
             * 内容项目的点击事件
             */
            holder.equipmentItem.setOnClickListener(new View.OnClickListener() {
                // Reads mDeviceInfos by position when the click happens, not the info captured at
                // bind time. A list changed between bind and click can therefore open a different
                // record.
                @Override
                public void onClick(View v) {
                    /**
                     * 跳转到设备详情页面去
                     */
                    EMMDeviceDetailsActivity.launch(context,mDeviceInfos.get(position));
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        return convertView;
    }
    /**
     * Holds the row views so recycled rows skip findViewById.
     */
    public class EquipmentHolder {
        public  TextView ownerName;
        public  TextView nowEquip;
        public  TextView nowControl;
        public  TextView equipType;
        public  TextView lastLoginTime;
        public  LinearLayout equipmentItem;
    }

}

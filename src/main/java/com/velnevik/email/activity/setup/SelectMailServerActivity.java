/*
 * Lists the mail servers reported by HttpMail and starts account setup for the one the user taps.
 * onCreate calls connectToServer, which reads an "init" flag from the "SecureMail" preferences:
 * without "Success" it runs HttpMail.init in the background, stores the outcome and on success
 * calls itself again, and with "Success" it fetches the server list off the UI thread and binds it
 * through ServerListAdapter. A tap saves that row's "id" and "rec_protocol", connects in the
 * background, and on a non-empty connection id hands both values to a new AutoSetUp kept in setUp.
 * onActivityResult later finishes setup through that same AutoSetUp.
 */
package com.velnevik.email.activity.setup;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevik.email.R;
import com.velnevik.email.activity.LogUtil;
import com.velnevik.email.util.ICEmailUtil;
import com.velnevik.email.util.SharedPreferencesUtils;
import com.seldarex.sdk.mail.HttpMail;
import com.seldarex.sdk.mail.MailConnectionException;

import java.util.List;
import java.util.Map;

public class SelectMailServerActivity extends Activity implements android.widget.AdapterView.OnItemClickListener {
    private ServerListAdapter mAdapter;
    private ListView mListView;
    /**
     * Rows read by the keys "name", "id" and "rec_protocol"; assigned only in onPostExecute, so it
     * stays null until a non-null list arrives.
     */
    private List<Map<String, String>> dataList;
    /**
     * Non-null only after a successful connect; onActivityResult depends on it.
     */
    private AutoSetUp setUp;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ICEmailUtil.setActionBarStyle(this, getActionBar());
        setContentView(R.layout.activity_select_mail_server);
        // findViewById returns null when the layout has no view with that id, and the guard skips
        // that case.
        if (findViewById(android.R.id.list) != null) {
            findViewById(android.R.id.list).setFitsSystemWindows(true);
        }
        // The mask changes only the home-as-up bit. If getActionBar returns null, the exception is
        // caught and logged so the rest of onCreate still runs.
        try {
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                    ActionBar.DISPLAY_HOME_AS_UP);
            getActionBar().setDisplayShowHomeEnabled(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mListView = (ListView) findViewById(R.id.server_list);
        // The listener is set before any data exists; taps can only happen once setData attaches
        // an adapter.
        mListView.setOnItemClickListener(this);
        connectToServer();

    }

    /**
     * method name:setData
     * function:设置数据 邮箱服务器
     *
     */
    private void setData() {

        // A null or empty list leaves any existing adapter in place, so an empty server reply
        // shows nothing new.
        if (dataList != null && dataList.size() > 0) {

            mAdapter = new ServerListAdapter(this, dataList);
            mListView.setAdapter(mAdapter);
        }
    }

    //初始化HttpMail并获取可用邮箱列表
    private void connectToServer() {
        String status = SharedPreferencesUtils.getData(SelectMailServerActivity.this, "SecureMail", "init");
        // Any stored value other than "Success", including an earlier "Failure", leads to another
        // init attempt.
        if (status.equals("Success")) {
            LogUtil.showLog("connectToServer setData", "init Success");
            new AsyncTask<Void, Void, List<Map<String, String>>>() {

                @Override
                protected void onPostExecute(
                        List<Map<String, String>> result) {
                    // A null result from getMailServer leaves dataList and the list untouched.
                    if (result != null) {
                        dataList = result;
                        setData();
                    }
                }

                @Override
                protected List<Map<String, String>> doInBackground(
                        Void... params) {
                    return HttpMail.getMailServer();
                }
            }.execute();
        } else {
            LogUtil.showLog("connectToServer setData", "init Failure");
            new AsyncTask<Void, Void, Boolean>() {


                @Override
                protected void onPostExecute(
                        Boolean result) {

                    if (result) {
                        // The flag is saved before the recursive call so the second pass takes the
                        // list-fetching branch; without it, each pass would init again.
                        SharedPreferencesUtils.saveData(SelectMailServerActivity.this, "SecureMail", "init", "Success");
                        // init succeeded, now load the server list
                        connectToServer();
                    } else {
                        // Storing "Failure" does not block retries, because only "Success" skips
                        // init on the next onCreate.
                        SharedPreferencesUtils.saveData(SelectMailServerActivity.this, "SecureMail", "init", "Failure");
                    }

                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    // Runs in doInBackground because init does network work, and the result
                    // arrives on the UI thread in onPostExecute.
                    boolean b = HttpMail.init("203.0.113.1", 443, 30, SelectMailServerActivity.this.getPackageName());
                    return b;
                }
            }.execute();
        }


    }

    /**
     *
     *class name:ServerListAdapter
     * function: 适配器
     *
     */
    class ServerListAdapter extends BaseAdapter {
        private List<Map<String, String>> dataList;
        private LayoutInflater mInflater;

        public ServerListAdapter(Context context, List<Map<String, String>> dataList) {
            // Keeps the caller's list reference, so positions here match the activity's dataList
            // used in onItemClick.
            this.dataList = dataList;
            mInflater = LayoutInflater.from(context);

        }

        public int getCount() {

            return dataList.size();

        }

        public String getItemName(int position) {

            // Returns null when the row has no "name" key, because Map.get does.
            return dataList.get(position).get("name");

        }

        public Object getItem(int position) {

            return dataList.get(position);

        }

        public long getItemId(int position) {

            return position;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            try {
                ViewHolder holder;
                // A row view is inflated only when none is recycled; the holder in the tag keeps
                // the TextView lookup so reused rows skip findViewById.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.server_list_item, null);
                    holder.itemTitle = (TextView) convertView.findViewById(R.id.server_name);
                    convertView.setTag(holder);
                } else {

                    holder = (ViewHolder) convertView.getTag();
                }
                holder.itemTitle.setText(dataList.get(position).get("name"));


            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        public class ViewHolder {

            ImageView itemIcon;

            TextView itemTitle;

        }


    }

    /**
     * position is final so both background and post-execute code of the anonymous task can read
     * it.
     */
    public void onItemClick(AdapterView<?> parent, View view, final int position, long itemId) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPostExecute(Boolean result) {
                LogUtil.showLog(">>>>>>>>>>>>connect<<<<<<<<<<<<", "id:" + result);
                // True only when connect returned a non-empty id; false also covers a
                // MailConnectionException.
                if (result == true) {
                    // Reads dataList again on the UI thread, relying on it still holding the row
                    // that was tapped.
                    String rec_protocol = dataList.get(position).get("rec_protocol");
                    String serverId = dataList.get(position).get("id");
                    setUp = new AutoSetUp();
                    setUp.setUpIncome(SelectMailServerActivity.this,rec_protocol,serverId);
                }


            }

            @Override
            protected Boolean doInBackground(
                    Void... params) {

                String id = null;
                try {
                    // Both preferences are written before connect, so they hold the chosen server
                    // even when the connection fails.
                    SharedPreferencesUtils.saveData(SelectMailServerActivity.this, "SecureMail", "serverId", dataList.get(position).get("id"));
                    SharedPreferencesUtils.saveData(SelectMailServerActivity.this, "SecureMail", "serverProtocol", dataList.get(position).get("rec_protocol"));
                    id = HttpMail.connect(dataList.get(position).get("id"), dataList.get(position).get("rec_protocol"));
                } catch (MailConnectionException e) {
                    e.printStackTrace();
                    return false;
                }
                // TextUtils.isEmpty treats both null and "" as failure.
                if (TextUtils.isEmpty(id) == true) {
                    return false;
                } else {
                    return true;
                }
            }
        }.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Closes this screen on the up arrow; the super result is still returned for every
                // item.
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked. Only an OK result goes to the AutoSetUp created after the
        // last successful connect, and only when that AutoSetUp still exists.
        if (setUp == null || resultCode != RESULT_OK) {
            return;
        }
        setUp.saveAccountAndFinish(this);
    }


}

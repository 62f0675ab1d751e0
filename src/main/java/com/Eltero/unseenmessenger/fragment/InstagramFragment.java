/*
 * Lists stored notification records whose package matches the one in the query, one entry per
 * title, newest first. fillInstagramList runs in onCreate, so the list is loaded before
 * onCreateView checks it for the empty-state text. onCreateView builds the RecyclerView and then
 * registers a refresh callback with the host MainActivity that reloads the list in place, toggles
 * the empty text and redraws.
 */
package com.Eltero.unseenmessenger.fragment;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Eltero.unseenmessenger.MainActivity;
import com.Eltero.unseenmessenger.R;
import com.Eltero.unseenmessenger.adapter.InstagramAdapter;
import com.Eltero.unseenmessenger.model.NotificationModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InstagramFragment extends Fragment {
    private List<NotificationModel> instagramList = new ArrayList<>();
    private TextView ins_no_text;
    private RecyclerView.Adapter mAdapter;

    public InstagramFragment() { }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //---- MenuItem
        setHasOptionsMenu(true);
        fillInstagramList();
    }

    /**
     * Opens the app-private database and creates the notifications table if it is missing, so the
     * select never meets a missing table, then replaces the contents of instagramList with the
     * query result. The database is opened and closed on every call, including each refresh.
     */
    private void fillInstagramList(){
        SQLiteDatabase mydatabase = getContext().openOrCreateDatabase("bigstardb", Context.MODE_PRIVATE, null);
        String sql = "create table if not exists notifications(package_name varchar(50)," +
                "title varchar(250),body varchar(1000),time datetime default CURRENT_DATE );";
        mydatabase.execSQL(sql);

        // Only Instagram rows are kept, then grouping by title collapses repeats to one row.
        String newSql = "select distinct * from notifications where package_name='com.instagram.android' " +
                "group by title order by time desc ;";
        Cursor resultSet = mydatabase.rawQuery(newSql,null);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd-HH:mm");
        instagramList.clear();

        while (resultSet.moveToNext()){
            NotificationModel item = new NotificationModel();
            // Columns are read by position, which for select * follows the table's declared order:
            // package_name, title, body, time.
            item.setPackageName(resultSet.getString(0));
            item.setTitle(resultSet.getString(1));
            item.setBody(resultSet.getString(2));
            Long iTime = resultSet.getLong(3);
            // A Date built from the long treats it as milliseconds since the epoch, and the
            // pattern renders it as year.month.day-hour:minute in the device's default time zone.
            String dateString = simpleDateFormat.format(new Date(iTime));
            item.setDateTime(dateString);
            instagramList.add(item);
        }
        resultSet.close();
        mydatabase.close();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_instagram, container, false);

        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.ins_recycler_view);

        ins_no_text = (TextView) view.findViewById(R.id.ins_no_text);

        // Only the empty case is set here; the refresh callback sets both VISIBLE and GONE.
        if(instagramList.isEmpty()) ins_no_text.setVisibility(View.VISIBLE);

        // Fixed size tells RecyclerView that content changes do not change its own size, so it can
        // skip a full layout on each update.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(),DividerItemDecoration.VERTICAL));

        mAdapter = new InstagramAdapter(instagramList);
        mRecyclerView.setAdapter(mAdapter);

        ((MainActivity)getActivity()).setInsFragmentRefreshListener(new MainActivity.InsFragmentRefreshListener() {
            @Override
            public void onRefresh() {
                fillInstagramList();
                if(instagramList.isEmpty()) ins_no_text.setVisibility(View.VISIBLE);
                else ins_no_text.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            }
        });

        return view;
    }

}

/*
 * Lists stored notification records from the two packages named in the query, merged into one list
 * with one entry per title, newest first. The list is loaded in onCreate, then onCreateView shows
 * it in a RecyclerView with an empty-state text and registers a refresh callback with the host
 * MainActivity. Each refresh reloads messengerList in place before asking the adapter to redraw.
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
import com.Eltero.unseenmessenger.adapter.MessengerAdapter;
import com.Eltero.unseenmessenger.model.NotificationModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessengerFragment extends Fragment {

    /**
     * Held for the fragment's lifetime and only cleared and refilled, never replaced.
     */
    private List<NotificationModel> messengerList = new ArrayList<>();
    private TextView msg_no_text;
    private RecyclerView.Adapter mAdapter;

    public MessengerFragment() { }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //---- MenuItem
        setHasOptionsMenu(true);
        fillMessengerList();
    }

    /**
     * Follows the same steps as the other list fragments: make sure the table exists, run the
     * filtered query, rebuild messengerList from the cursor, then close the cursor and the
     * database.
     */
    private void fillMessengerList(){
        SQLiteDatabase mydatabase = getContext().openOrCreateDatabase("bigstardb", Context.MODE_PRIVATE, null);
        String sql = "create table if not exists notifications(package_name varchar(50)," +
                "title varchar(250),body varchar(1000),time datetime default CURRENT_DATE );";
        mydatabase.execSQL(sql);

        // Rows from either of the two listed packages, one row per title.
        String newSql = "select distinct * from notifications where package_name='com.facebook.orca' " +
                "or package_name='com.facebook.mlite' group by title order by time desc ;";
        // WHERE is applied before GROUP BY, so rows of both packages are pooled first; a title
        // sent by both packages, for example one row from each, ends up as a single entry.
        Cursor resultSet = mydatabase.rawQuery(newSql,null);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd-HH:mm");
        // Clearing before the loop keeps a refresh from appending a second copy of every row.
        messengerList.clear();

        while (resultSet.moveToNext()){
            NotificationModel item = new NotificationModel();
            item.setPackageName(resultSet.getString(0));
            item.setTitle(resultSet.getString(1));
            item.setBody(resultSet.getString(2));
            Long iTime = resultSet.getLong(3);
            String dateString = simpleDateFormat.format(new Date(iTime));
            item.setDateTime(dateString);
            messengerList.add(item);
        }
        resultSet.close();
        mydatabase.close();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_messenger, container, false);

        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.msg_recycler_view);

        msg_no_text = (TextView) view.findViewById(R.id.msg_no_text);

        if(messengerList.isEmpty()) msg_no_text.setVisibility(View.VISIBLE);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(),DividerItemDecoration.VERTICAL));

        mAdapter = new MessengerAdapter(messengerList);
        mRecyclerView.setAdapter(mAdapter);

        ((MainActivity)getActivity()).setMsgFragmentRefreshListener(new MainActivity.MsgFragmentRefreshListener() {
            @Override
            public void onRefresh() {
                fillMessengerList();
                if(messengerList.isEmpty()) msg_no_text.setVisibility(View.VISIBLE);
                else msg_no_text.setVisibility(View.GONE);
                // notifyDataSetChanged redraws every row, since the refill carries no per-item
                // change information.
                mAdapter.notifyDataSetChanged();
            }
        });

        return view;
    }
}

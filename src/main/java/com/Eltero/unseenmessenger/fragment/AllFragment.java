/*
 * Lists stored notification records from every package, one entry per title, newest first.
 * onCreate reads the local SQLite table into allList before a view exists, so onCreateView can
 * already show the empty-state text. onCreateView wraps the list in a RecyclerView and registers a
 * refresh callback with the host MainActivity, which reloads the same list, updates the empty text
 * and redraws.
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
import com.Eltero.unseenmessenger.adapter.AllAdapter;
import com.Eltero.unseenmessenger.model.NotificationModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AllFragment extends Fragment {

    private RecyclerView.Adapter mAdapter;
    /**
     * Never reassigned; fillAllList clears and refills this same instance, which is the one the
     * adapter is built from.
     */
    private List<NotificationModel> allList = new ArrayList<>();
    private TextView all_no_text;

    public AllFragment() { }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //---- MenuItem
        setHasOptionsMenu(true);
        fillAllList();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_all, container, false);

        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.all_recycler_view);

        all_no_text = (TextView) view.findViewById(R.id.all_no_text);

        if(allList.isEmpty()) all_no_text.setVisibility(View.VISIBLE);

        ((MainActivity)getActivity()).setAllFragmentRefreshListener(new MainActivity.AllFragmentRefreshListener() {
            @Override
            public void onRefresh() {
                fillAllList();
                if(allList.isEmpty()) all_no_text.setVisibility(View.VISIBLE);
                else all_no_text.setVisibility(View.GONE);
                // Called after the list has been refilled, so the adapter redraws from the new
                // contents.
                mAdapter.notifyDataSetChanged();
            }
        });

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(),DividerItemDecoration.VERTICAL));

        mAdapter = new AllAdapter(allList);
        mRecyclerView.setAdapter(mAdapter);

        return view;
    }

    private void fillAllList(){
        SQLiteDatabase mydatabase = getContext().openOrCreateDatabase("bigstardb", Context.MODE_PRIVATE, null);
        // Each list fragment carries this same table definition, and whichever one runs first
        // creates the table, so the copies should stay identical.
        String sql = "create table if not exists notifications(package_name varchar(50)," +
                "title varchar(250),body varchar(1000),time datetime default CURRENT_DATE );";
        mydatabase.execSQL(sql);

        // With no WHERE clause, rows from every package are grouped by title alone, so two
        // packages that send the same title show as a single entry.
        String newSql = "select * from notifications group by title order by time desc /*having package_name='com.whatsapp'*/;";
        Cursor resultSet = mydatabase.rawQuery(newSql,null);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd-HH:mm");
        // Cleared before reading so a refresh replaces the entries instead of appending
        // duplicates.
        allList.clear();

        while (resultSet.moveToNext()){
            NotificationModel item = new NotificationModel();
            item.setPackageName(resultSet.getString(0));
            item.setTitle(resultSet.getString(1));
            item.setBody(resultSet.getString(2));
            Long iTime = resultSet.getLong(3);
            String dateString = simpleDateFormat.format(new Date(iTime));
            item.setDateTime(dateString);
            allList.add(item);
        }
        if(resultSet != null)
            resultSet.close();
        mydatabase.close();
    }

}

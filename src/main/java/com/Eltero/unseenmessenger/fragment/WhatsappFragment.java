/*
 * Lists stored notification records for the single package in the query, one entry per title,
 * newest first. onCreate fills whatsappList from the local SQLite table; onCreateView builds the
 * RecyclerView around it, shows the empty-state text when nothing was found, and registers a
 * refresh callback with the host MainActivity. The callback refills the list, sets the empty text
 * to VISIBLE or GONE and redraws through mAdapter.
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
import com.Eltero.unseenmessenger.adapter.WhatsappAdapter;
import com.Eltero.unseenmessenger.model.NotificationModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WhatsappFragment extends Fragment {

    private List<NotificationModel> whatsappList = new ArrayList<>();
    private TextView wa_no_text;
    private RecyclerView.Adapter mAdapter;

    public WhatsappFragment() { }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //---- MenuItem
        setHasOptionsMenu(true);
        // getContext is non-null once the fragment is attached, which holds by onCreate; loading
        // here means the data is ready before the view exists.
        fillWhatsappList();
    }

    private void fillWhatsappList(){
        SQLiteDatabase mydatabase = getContext().openOrCreateDatabase("bigstardb", Context.MODE_PRIVATE, null);

        // Creating the table if absent lets the query run on a fresh install where nothing has
        // been stored yet; the list then simply comes back empty.
        String sql = "create table if not exists notifications(package_name varchar(50)," +
                "title varchar(250),body varchar(1000),time datetime default CURRENT_DATE );";
        mydatabase.execSQL(sql);

        // Only WhatsApp rows are kept, and they collapse to one per title.
        String newSql = "select distinct * from notifications where package_name='com.whatsapp' " +
                "group by title order by time desc;";
        // Grouping by title makes several notifications with the same title appear as one entry,
        // and ordering by the time column puts the largest stored value first.
        Cursor resultSet = mydatabase.rawQuery(newSql,null);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd-HH:mm");
        whatsappList.clear();
        while (resultSet.moveToNext()){
            NotificationModel item = new NotificationModel();
            item.setPackageName(resultSet.getString(0));
            item.setTitle(resultSet.getString(1));
            item.setBody(resultSet.getString(2));
            // Read by position: index 3 is time, the fourth column of the declared table.
            Long iTime = resultSet.getLong(3);
            String dateString = simpleDateFormat.format(new Date(iTime));
            item.setDateTime(dateString);
            whatsappList.add(item);
        }
        resultSet.close();
        mydatabase.close();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_whatsapp, container, false);

        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);

        wa_no_text = (TextView) view.findViewById(R.id.wa_no_text);

        if(whatsappList.isEmpty()) wa_no_text.setVisibility(View.VISIBLE);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(),DividerItemDecoration.VERTICAL));

        mAdapter = new WhatsappAdapter(whatsappList);
        mRecyclerView.setAdapter(mAdapter);

        ((MainActivity)getActivity()).setWaFragmentRefreshListener(new MainActivity.WaFragmentRefreshListener() {
            @Override
            public void onRefresh() {
                fillWhatsappList();
                if(whatsappList.isEmpty()) wa_no_text.setVisibility(View.VISIBLE);
                else wa_no_text.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            }
        });

        return view;
    }

}

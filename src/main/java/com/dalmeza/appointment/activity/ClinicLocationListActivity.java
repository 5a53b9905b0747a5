/*
 * Reads the clinic's location strings from the login data in PublicObjects, shows them as a list,
 * and returns the tapped one with RESULT_OK before closing. The Up button closes without setting a
 * result, so the caller gets RESULT_CANCELED and no address.
 */
package com.dalmeza.appointment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.dalmeza.appointment.R;
import com.dalmeza.appointment.adapter.ClinicLocationRecyclerAdapter;
import com.dalmeza.appointment.callback.OnAdaptorItemClickListener;
import com.dalmeza.appointment.common.PublicObjects;

import java.util.ArrayList;

/**
 * Lists the locations of the doctor's clinic from the stored login data; the one tapped goes back
 * to the caller as the "address" extra.
 */
public class ClinicLocationListActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    /**
     * Filled once in initViews. The adapter shows this same list and the click handler reads from
     * it, so a position names the row that was tapped.
     */
    private ArrayList<String> locationList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinic_location_list);
        setupToolbar();
        initViews();
    }

    private void setupToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_clinic_location));
    }

    private void initViews() {
        // A null location list leaves this list empty, so the screen opens with no rows instead of
        // failing on addAll.
        if (PublicObjects.Login.getLoginModel().getStaffProfileModel().getClinic().getLocation() != null) {
            locationList.addAll(PublicObjects.Login.getLoginModel().getStaffProfileModel().getClinic().getLocation());
        }
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ClinicLocationRecyclerAdapter adapter = new ClinicLocationRecyclerAdapter(this, locationList);
        adapter.setOnItemSelectListener(new OnAdaptorItemClickListener() {
            @Override
            public void ItemClicked(View view, int position) {
                Intent returnIntent = new Intent();
                // The chosen string goes back unchanged; for example, tapping the second row
                // returns locationList.get(1).
                returnIntent.putExtra("address", locationList.get(position));
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}

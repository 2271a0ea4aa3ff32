/*
 * Lists a workplace's employees in a vertical RecyclerView, using an employee list (serializable)
 * and workplace details (parcelable) from the launching intent. When the intent has no extras,
 * setupView never runs, so the toolbar and list stay unconfigured. An empty employee list hides
 * the RecyclerView and shows a "no staff" text instead, but the adapter is still attached.
 */
package com.elvatec.chatfind.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.EmployeeInformation;
import com.elvatec.chatfind.adapters.EmployeesAdapter;
import com.elvatec.chatfind.adapters.WorkplaceInformation;

import java.util.List;

//acitivity for displaying the staff of a workplace

public class WorkPlaceMessageStaffActivity extends AppCompatActivity {

    private Bundle mBundle;
    /**
     * Must be non-null by the time setupView runs, because its size decides which view is shown.
     */
    private List<EmployeeInformation> mEmployeeData;
    private WorkplaceInformation mWorkplaceInfo;
    private RecyclerView mRecyclerView;
    private EmployeesAdapter mEmployeesAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_work_place_message_staff);

        if(getIntent().getExtras() != null){
            mBundle = getIntent().getExtras();
            // Unchecked cast of the "WORKPLACE_EMPLOYEES" extra; a missing key gives null.
            mEmployeeData = (List<EmployeeInformation>) mBundle.getSerializable("WORKPLACE_EMPLOYEES");
            // The key must match the sender's key exactly as spelled here, or this stays null and
            // the adapter receives null.
            mWorkplaceInfo = mBundle.getParcelable("WORPLACE_DETAILS");
            setupView();
        }
    }

    private void setupView(){

        //setup the employees view
        Toolbar mToolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Staff");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.employees_list);

        TextView tvNoStaff = (TextView) findViewById(R.id.no_staff);

        //validates if we have staff to show
        if(mEmployeeData.size() > 0){
            // One or more employees shows the list. Zero employees takes the else branch, which
            // shows only the message.
            mRecyclerView.setVisibility(View.VISIBLE);
            tvNoStaff.setVisibility(View.GONE);
        }else{
            mRecyclerView.setVisibility(View.GONE);
            tvNoStaff.setVisibility(View.VISIBLE);
        }

        // The adapter receives the workplace details along with the employees.
        mEmployeesAdapter = new EmployeesAdapter(this, mEmployeeData, mWorkplaceInfo);

        //set the layout manager to show a list of items
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mEmployeesAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling so the slide animation applies to the closing
        // activity.
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }
}

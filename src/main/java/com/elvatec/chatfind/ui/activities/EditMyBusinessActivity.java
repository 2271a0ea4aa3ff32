package com.elvatec.chatfind.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.Employee;
import com.elvatec.chatfind.api.models.Workplace;
import com.elvatec.chatfind.api.services.phpendpoints.PHPClient;
import com.elvatec.chatfind.api.services.phpendpoints.WorkplacesService;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.ui.fragments.EditWorkplaceBasicInfo;
import com.elvatec.chatfind.ui.fragments.EditWorkplaceLocationTune;
import com.elvatec.chatfind.ui.fragments.EditWorkplaceStaffFragment;
import com.elvatec.chatfind.ui.fragments.EditWorkplaceTagsFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Edits one of the user's businesses ("BUNDLE_WORKPLACE_ID", titled "BUNDLE_WORKPLACE_NAME"). The
 * screen lists the sections (basic info, the location pins, tags, staff); each opens its editor on
 * the back stack over the list. An editor saves through the accounts service and pops itself, and
 * the business is then loaded again so the list shows the change.
 */
public class EditMyBusinessActivity extends AppCompatActivity {

    private String mWorkplaceId;
    private String mWorkplaceName;
    private Workplace mWorkplace;
    private List<Employee> mEmployees = new ArrayList<>();
    private WorkplacesService mWorkplacesService;

    private Toolbar mToolbar;
    private View mSections;
    private View mFragmentContainer;
    private ProgressBar mProgressBar;
    private LinearLayout mPinsContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_my_business);

        mWorkplaceId = getIntent().getStringExtra("BUNDLE_WORKPLACE_ID");
        mWorkplaceName = getIntent().getStringExtra("BUNDLE_WORKPLACE_NAME");
        mWorkplacesService = PHPClient.getInstance().create(WorkplacesService.class);

        mToolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(mWorkplaceName);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mSections = findViewById(R.id.sections);
        mFragmentContainer = findViewById(R.id.fragment_container);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mPinsContainer = (LinearLayout) findViewById(R.id.pins_container);

        findViewById(R.id.basic_info_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWorkplace == null) return;
                EditWorkplaceBasicInfo basicInfo = new EditWorkplaceBasicInfo();
                basicInfo.setInitialData(mWorkplace);
                basicInfo.setCountryCode(mWorkplace.getCountry());
                openEditor(basicInfo, "Basic Info");
            }
        });
        findViewById(R.id.tags_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWorkplace == null) return;
                EditWorkplaceTagsFragment tags = new EditWorkplaceTagsFragment();
                tags.setSelectedCategory(Utils.translateCategoryFromKey(mWorkplace.getCategory()));
                tags.setInitialData(mWorkplace);
                openEditor(tags, "Tags");
            }
        });
        findViewById(R.id.staff_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWorkplace == null) return;
                EditWorkplaceStaffFragment staff = new EditWorkplaceStaffFragment();
                double latitude = parseCoordinate(mWorkplace.getLatitude());
                double longitude = parseCoordinate(mWorkplace.getLongitude());
                staff.setBusinessInfo(EditMyBusinessActivity.this, mWorkplace.getName(), mWorkplace.getAddress(), "", latitude, longitude);
                staff.setmWorkplaceInfo(mWorkplace);
                staff.setInitialData(mEmployees);
                openEditor(staff, "Staff");
            }
        });

        // Back from an editor (or its own pop after saving) shows the sections again, reloaded.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    mFragmentContainer.setVisibility(View.GONE);
                    mSections.setVisibility(View.VISIBLE);
                    loadWorkplace();
                }
            }
        });

        loadWorkplace();
    }

    private double parseCoordinate(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0d;
        }
    }

    private void openEditor(Fragment editor, String title) {
        if (mWorkplace == null) return;
        mSections.setVisibility(View.GONE);
        mFragmentContainer.setVisibility(View.VISIBLE);
        getSupportActionBar().setTitle(title);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, editor)
                .addToBackStack(editor.getClass().getSimpleName())
                .commit();
    }

    /**
     * Loads the business and its staff; the sections can only be opened once the business is here.
     */
    private void loadWorkplace() {
        mProgressBar.setVisibility(View.VISIBLE);
        mWorkplacesService.getWorkPlace(mWorkplaceId).enqueue(new Callback<Workplace>() {
            @Override
            public void onResponse(Call<Workplace> call, Response<Workplace> response) {
                mProgressBar.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    mWorkplace = response.body();
                    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                        getSupportActionBar().setTitle(mWorkplace.getName());
                    }
                    bindSections();
                } else {
                    Toast.makeText(EditMyBusinessActivity.this, "Could not load the business", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Workplace> call, Throwable t) {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(EditMyBusinessActivity.this, "Could not load the business", Toast.LENGTH_SHORT).show();
            }
        });

        mWorkplacesService.getWorkPlaceEmployees(mWorkplaceId, "contact").enqueue(new Callback<List<Employee>>() {
            @Override
            public void onResponse(Call<List<Employee>> call, Response<List<Employee>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    mEmployees = response.body();
                }
            }

            @Override
            public void onFailure(Call<List<Employee>> call, Throwable t) {
            }
        });
    }

    /**
     * One row for the business location (pin 0, which the pins list also starts with) and one for
     * each extra pin after it.
     */
    private void bindSections() {
        ((TextView) findViewById(R.id.basic_info_summary)).setText(mWorkplace.getName());
        String[] tags = mWorkplace.getTags();
        ((TextView) findViewById(R.id.tags_summary)).setText(tags != null && tags.length > 0 ? TextUtils.join(", ", tags) : "");

        mPinsContainer.removeAllViews();
        addPinRow(mWorkplace.getAddress() != null ? mWorkplace.getAddress() : "Business location", 0);
        if (mWorkplace.getPins() != null) {
            for (int i = 1; i < mWorkplace.getPins().size(); i++) {
                String[] pin = mWorkplace.getPins().get(i);
                addPinRow("Pin " + i + (pin != null && pin.length > 1 ? ": " + pin[0] + ", " + pin[1] : ""), i + 1);
            }
        }
    }

    private void addPinRow(String text, final int pinNumber) {
        View pinView = LayoutInflater.from(this).inflate(R.layout.pin_view, mPinsContainer, false);
        ((TextView) pinView.findViewById(R.id.pin_view_text)).setText(text);
        pinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditWorkplaceLocationTune locationTune = new EditWorkplaceLocationTune();
                locationTune.setInitialData(mWorkplace, pinNumber);
                openEditor(locationTune, "Location");
            }
        });
        mPinsContainer.addView(pinView);
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
        }
    }
}

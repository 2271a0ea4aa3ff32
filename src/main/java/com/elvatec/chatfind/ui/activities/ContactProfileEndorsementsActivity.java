package com.elvatec.chatfind.ui.activities;

import android.os.Bundle;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.accounts.Stat;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.ui.fragments.EndorsementsFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The endorsements screen of the profiles. WorkPlacesEndorsementsActivity shows the list passed in
 * "endorsersList"; when a profile passes only its "member_user_id" (the own profile does), the
 * endorsers are fetched from that account's stats and the list is shown once they arrive.
 */
public class ContactProfileEndorsementsActivity extends WorkPlacesEndorsementsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getSerializable("endorsersList") == null
                && extras.getString("member_user_id") != null) {
            fetchEndorsers(extras.getString("member_user_id"));
        }
    }

    private void fetchEndorsers(String personId) {
        AccountsService accountsService = ApiEndpointClient.getInstance("accounts").create(AccountsService.class);
        accountsService.getpeopleaccountstats(personId).enqueue(new Callback<Stat>() {
            @Override
            public void onResponse(Call<Stat> call, Response<Stat> response) {
                if (response.isSuccessful() && response.body() != null && !isFinishing()) {
                    EndorsementsFragment endorsementsFragment = new EndorsementsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("endorsersList", response.body().getEndorsers());
                    endorsementsFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().replace(R.id.endorsements_list, endorsementsFragment,
                            EndorsementsFragment.class.getCanonicalName()).commitAllowingStateLoss();
                }
            }

            @Override
            public void onFailure(Call<Stat> call, Throwable t) {
            }
        });
    }
}

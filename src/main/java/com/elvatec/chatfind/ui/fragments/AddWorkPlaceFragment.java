/*
 * Lets the user enter a job position and company, prefilled from the first profile row in the
 * content provider. Saving requires both fields: they are written to the profile row of the
 * logged-in user on a background thread and the host is told through onDidSave, while the skip
 * menu item calls onSkip instead. Without setCallback, neither event reaches the host.
 */
package com.elvatec.chatfind.ui.fragments;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.UserPreferences;

public class AddWorkPlaceFragment extends Fragment {
    /**
     * Profile id used as the selection argument when saving; read in onViewCreated.
     */
    private String mLoggedInUser;
    private EditText positionEdittext;
    private EditText companyEdittext;
    private WorkPlaceCallback callback;
    private Menu menu;

    public AddWorkPlaceFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_workplace, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        positionEdittext = (EditText) view.findViewById(R.id.position_edittext);
        companyEdittext = (EditText) view.findViewById(R.id.company_edittext);
        Button doneButton = (Button)view.findViewById(R.id.done_button);

        // Empty string when no user id is stored.
        mLoggedInUser = UserPreferences.getInstance().readFromPreferences("user_id", "");
        // No selection is passed, so every profile row is returned and only the first fills the
        // fields; with no rows the fields stay empty.
        Cursor cursor = ChatFindApplication.getContext().getContentResolver().query(
                ChatFindContentProvider.MYPROFILE_CONTENT_URI,
                new String[]{"myprofile_position",
                        "myprofile_company"},
                null,
                null,
                null);
        if (cursor != null && cursor.moveToFirst()) {
            positionEdittext.setText((cursor.getString(cursor.getColumnIndexOrThrow("myprofile_position"))));
            companyEdittext.setText(cursor.getString(cursor.getColumnIndexOrThrow("myprofile_company")));
        }

        doneButton.setOnClickListener(saveClickListener);

        // Requested here rather than in onCreateView; the menu carries the skip item handled
        // below.
        setHasOptionsMenu(true);

        // close the cursor
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_add_workplace_fragment, menu);
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_skip){
            if(callback != null){
                callback.onSkip();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final String position = positionEdittext.getText().toString();
            final String company = companyEdittext.getText().toString();

            // Both fields must be non-empty; when both are empty only the position message
            // appears, because that branch is checked first.
            if ((!TextUtils.isEmpty(position)) && (!TextUtils.isEmpty(company))) {
                // run in background thread
                new Thread(new Runnable() {
                    public void run() {
                        ContentValues values = new ContentValues();
                        values.put("myprofile_company",company);
                        values.put("myprofile_position",position);

                        // Only the row whose myprofile_contact_id equals the logged-in user id is
                        // updated.
                        getContext().getContentResolver().update(ChatFindContentProvider.MYPROFILE_CONTENT_URI,values,"myprofile_contact_id= ?",new String[]{mLoggedInUser});
                    }
                }).start();

                postDataToServer(company,position);
                if(callback != null){
                    callback.onDidSave();
                }

            } else if (TextUtils.isEmpty(position)) {
                Toast.makeText(getActivity().getApplicationContext(), R.string.complete_profile_empty_position, Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(company)) {
                Toast.makeText(getActivity().getApplicationContext(), R.string.complete_profile_empty_company, Toast.LENGTH_SHORT).show();
            }
        }
    };

    public void setCallback(WorkPlaceCallback callback) {
        this.callback = callback;
    }

    private void postDataToServer(String company, String position) {
    }




    /**
     * onSkip comes from the skip menu item, onDidSave after a valid save is started.
     */
    public interface WorkPlaceCallback{
        void onSkip();
        void onDidSave();
    }
}

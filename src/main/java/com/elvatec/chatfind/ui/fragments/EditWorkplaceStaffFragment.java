/*
 * Lets the user build a workplace's staff list: a form of four inputs and two check boxes adds a
 * new row, or rewrites or removes a row after its edit button is pressed. Rows are held in
 * staffList as _Staff models, each drawn by a _ViewHolder in staff_container, and removed rows
 * that already have a server id are queued in staffToDelete. setInitialData and setmWorkplaceInfo
 * are called before the view exists. The done item validates, sends deletions and creates or
 * updates, then stores the returned employees and leaves the screen.
 */
package com.elvatec.chatfind.ui.fragments;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.RestClient;
import com.elvatec.chatfind.api.models.ChatContact;
import com.elvatec.chatfind.api.models.Employee;
import com.elvatec.chatfind.api.models.Workplace;
import com.elvatec.chatfind.api.models.accounts.BusinessUpdatePayload;
import com.elvatec.chatfind.api.services.EmployeesService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.CircleTransform;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditWorkplaceStaffFragment extends BaseEditWorkplaceFragment {

    private static final String TAG = "CreateWorkplaceAddStaff";

    /**
     * Captured in onPrepareOptionsMenu, so it stays null until the menu is prepared. That is why
     * most uses check it first.
     */
    private MenuItem mDoneItem;

    private Button submitStaffMemberButton;
    private Button updateStaffMemberButton;
    private Button deleteStaffMemberButton;

    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText positionInput;
    private EditText emailInput;

    private CheckBox staffAdminCB;
    private CheckBox staffVisibleCB;
    private Workplace mWorkplaceInfo;
    /**
     * Row currently loaded into the form for editing. It is null until an edit button is pressed,
     * and the update and delete handlers do nothing while it is null.
     */
    private _ViewHolder staffEditing;
    private ViewGroup staff_container;
    private ScrollView sv;

    /**
     * Source of truth for what is sent on done. Views are built from it, and getEmployeeList and
     * validate read it.
     */
    private List<_Staff> staffList = new LinkedList<_Staff>();
    /**
     * Only rows that came from the server (employee_id set) end up here.
     * postEmployeesDetailsToServer sends a delete call for each of them.
     */
    private List<_Staff> staffToDelete = new LinkedList<_Staff>();
    /**
     * Kept only as a location built from coordinates; nothing else in the shown code reads it.
     */
    private Location businessL;
    private String businessName;


    /**
     * Adds a new staff row from the form.
     */
    private View.OnClickListener submitStaffMemberClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String first = String.valueOf(firstNameInput.getText());
            String last = String.valueOf(lastNameInput.getText());
            String position = String.valueOf(positionInput.getText());
            String email = String.valueOf(emailInput.getText());
            boolean isAdmin = staffAdminCB.isChecked();
            boolean hidden = !staffVisibleCB.isChecked();
            String error = null;
            // Checks run in order and only the first failing message is shown. Empty names win
            // over an empty position or email, and those win over a badly formed email.
            if (TextUtils.isEmpty(first) || TextUtils.isEmpty(last)) {
                error = getString(R.string.create_biz_staff_name_invalid);
            } else if (TextUtils.isEmpty(position) || TextUtils.isEmpty(email)) {
                error = getString(R.string.create_biz_mandatory_data_not_filled);
            } else if (!Utils.isValidEmail(email)) {
                error = getString(R.string.create_biz_invalid_email);
            }
            if (error != null) {
                Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
            } else {
                // The form is reset only after validation passes, so on error the user keeps what
                // they typed. Both check boxes go back to checked, making admin and visible the
                // defaults for the next entry.
                firstNameInput.setText("");
                lastNameInput.setText("");
                positionInput.setText("");
                emailInput.setText("");
                staffAdminCB.setChecked(true);
                staffVisibleCB.setChecked(true);
                if (mDoneItem != null) {
                    mDoneItem.setEnabled(true);
                }

                String name = first + " " + last;
                Employee.EMPLOYEE_TYPE type = isAdmin ? Employee.EMPLOYEE_TYPE.admin : Employee.EMPLOYEE_TYPE.staff;
                // New rows are normal profiles with no person id. They can later be deleted, and
                // their email stays editable.
                addStaff(type, name, position, email, null, true, null,hidden);
                Utils.hideKeyboard(getActivity());
                // Scrolls back to the top, where addStaff(_Staff) inserts the new row at index 0.
                sv.scrollTo(0, 0);
            }
        }
    };
    /**
     * Shared by all four inputs; it recomputes the button and done-item state on every keystroke.
     */
    private TextWatcher addStaffInputChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // All four non-empty: adding or updating is possible, and the done item is hidden so
            // an unsaved entry is not skipped.
            if ((firstNameInput.getText().length() > 0)
                    && (lastNameInput.getText().length() > 0)
                    && (positionInput.getText().length() > 0)
                    && (emailInput.getText().length() > 0)) {
                submitStaffMemberButton.setEnabled(true);
                updateStaffMemberButton.setEnabled(true);
                mDoneItem.setVisible(false);
            } else if ((firstNameInput.getText().length() == 0)
                    && (lastNameInput.getText().length() == 0)
                    && (positionInput.getText().length() == 0)
                    && (emailInput.getText().length() == 0)) {
                mDoneItem.setVisible(true);
            } else {
                submitStaffMemberButton.setEnabled(false);
                updateStaffMemberButton.setEnabled(false);
                mDoneItem.setVisible(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Writes the form back into the row being edited and returns the form to add mode.
     */
    private View.OnClickListener updateStaffMemberClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (staffEditing == null) {
                return;
            }
            // Values are read before the inputs are cleared below; clearing first would lose them.
            // Clearing also fires the text watcher, which shows the done item again.
            String first = String.valueOf(firstNameInput.getText());
            String last = String.valueOf(lastNameInput.getText());
            String position = String.valueOf(positionInput.getText());
            String email = String.valueOf(emailInput.getText());
            boolean isAdmin = staffAdminCB.isChecked();
            boolean hidden = !staffVisibleCB.isChecked();
            firstNameInput.setText("");
            lastNameInput.setText("");
            positionInput.setText("");
            emailInput.setText("");
            staffAdminCB.setChecked(true);
            staffVisibleCB.setChecked(true);
            // Editing may have disabled the email input (rows with a person id), so all inputs are
            // re-enabled for the next add.
            firstNameInput.setEnabled(true);
            lastNameInput.setEnabled(true);
            positionInput.setEnabled(true);
            emailInput.setEnabled(true);
            updateStaffMemberButton.setVisibility(View.GONE);
            deleteStaffMemberButton.setVisibility(View.GONE);
            submitStaffMemberButton.setVisibility(View.VISIBLE);
            if (mDoneItem != null) {
                mDoneItem.setEnabled(true);
            }

            String name = first + " " + last;
            Employee.EMPLOYEE_TYPE type = isAdmin ? Employee.EMPLOYEE_TYPE.admin : Employee.EMPLOYEE_TYPE.staff;
            // The current picture is kept for every row
            String picture = staffEditing.staff.picture;
            // Updates both the row's views and its _Staff model, since the holder's update passes
            // the values on to the model.
            staffEditing.update(type, name, position, email, picture, hidden);
            // Only switches the row's loading view on.
            staffEditing.loadUserFromServer();
            Utils.hideKeyboard(getActivity());
            sv.scrollTo(0, 0);
        }
    };
    /**
     * Removes the row being edited from the list and from the screen, resetting the form as the
     * update handler does.
     */
    private View.OnClickListener deleteClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (staffEditing == null) {
                return;
            }

            firstNameInput.setText("");
            lastNameInput.setText("");
            positionInput.setText("");
            emailInput.setText("");

            staffAdminCB.setChecked(true);
            staffVisibleCB.setChecked(true);
            firstNameInput.setEnabled(true);
            lastNameInput.setEnabled(true);
            positionInput.setEnabled(true);
            emailInput.setEnabled(true);

            updateStaffMemberButton.setVisibility(View.GONE);
            deleteStaffMemberButton.setVisibility(View.GONE);
            submitStaffMemberButton.setVisibility(View.VISIBLE);
            if (mDoneItem != null) {
                mDoneItem.setEnabled(true);
            }

            if (staffEditing.staff.employee_id != null) {
                // only staff already stored on the server need deleting there
                staffToDelete.add(staffEditing.staff);
            }
            // Removing from staffList keeps getEmployeeList and validate from seeing the row. kill
            // only detaches the view.
            staffList.remove(staffEditing.staff);
            staffEditing.kill();
            Utils.hideKeyboard(getActivity());
            sv.scrollTo(0, 0);
        }
    };
    /**
     * Number of create or update calls still waiting for an answer. It is set in
     * postEmployeesDetailsToServer and counted down in employeeCallFinished.
     */
    private volatile int staffCreationCounter = 0;

    /**
     * When non-null, employeeCallFinished stops counting, shows it and dismisses the progress
     * dialog.
     */
    private String creationERROR = null;
    /**
     * Set by any failed create or update. It is shown once all calls have answered, without
     * stopping the save.
     */
    private String creationWarning = null;
    /**
     * Employees returned by successful calls. This list is what gets written to the content
     * provider.
     */
    private ArrayList<Employee> mEmployees = new ArrayList<>();

    @Override
    public void onViewCreated( final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        firstNameInput = (EditText) view.findViewById(R.id.add_staff_first_name_input);
        lastNameInput = (EditText) view.findViewById(R.id.add_staff_last_name_input);
        positionInput = (EditText) view.findViewById(R.id.add_staff_position_input);
        emailInput = (EditText) view.findViewById(R.id.add_staff_email_input);
        submitStaffMemberButton = (Button) view.findViewById(R.id.add_staff_submit_button);
        updateStaffMemberButton = (Button) view.findViewById(R.id.add_staff_update_button);
        deleteStaffMemberButton = (Button) view.findViewById(R.id.add_staff_delete_button);

        staffAdminCB = (CheckBox) view.findViewById(R.id.staffAdminCB);
        staffVisibleCB = (CheckBox) view.findViewById(R.id.staffVisibleCB);
        sv = (ScrollView) view.findViewById(R.id.sv);
        staff_container = (ViewGroup) view.findViewById(R.id.staff_container);
        // A single tap on the scroll area hides the keyboard.
        Utils.onSingleTap(sv, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Utils.hideKeyboard(getActivity());
                return true;
            }
        });
        submitStaffMemberButton.setOnClickListener(submitStaffMemberClicked);
        updateStaffMemberButton.setOnClickListener(updateStaffMemberClicked);
        deleteStaffMemberButton.setOnClickListener(deleteClicked);

        firstNameInput.addTextChangedListener(addStaffInputChanged);
        lastNameInput.addTextChangedListener(addStaffInputChanged);
        positionInput.addTextChangedListener(addStaffInputChanged);
        emailInput.addTextChangedListener(addStaffInputChanged);
        // Rows from setInitialData are appended in list order here. Rows added later through
        // addStaff are inserted at the top instead.
        if (staffList.size() > 0) {
            Iterator<_Staff> it = staffList.iterator();
            while (it.hasNext()) {
                _ViewHolder holder = new _ViewHolder(it.next());
                staff_container.addView(holder.view);
            }
        } else {
            // With no staff yet, the user's own profile becomes the first row. It is an admin with
            // the owner position, not a normal profile and visible. Because isNormalProfile is
            // false, the delete button is never shown for it, and its person id locks the email
            // input.
            ContentResolver cr = ChatFindApplication.getContext().getContentResolver();
            Cursor map_data = cr.query(ChatFindContentProvider.MYPROFILE_CONTENT_URI, new String[]{"myprofile_first_name",
                            "myprofile_last_name",
                            "myprofile_email",
                            "myprofile_profile_img",
                            "myprofile_contact_id"},
                    null, null, null);

            if (map_data != null && map_data.moveToFirst()) {
                String name = map_data.getString(map_data.getColumnIndexOrThrow("myprofile_first_name")) + " " + map_data.getString(map_data.getColumnIndexOrThrow("myprofile_last_name"));
                String email = map_data.getString(map_data.getColumnIndexOrThrow("myprofile_email"));
                String picture = map_data.getString(map_data.getColumnIndexOrThrow("myprofile_profile_img"));
                String peopleId = map_data.getString(map_data.getColumnIndexOrThrow("myprofile_contact_id"));

                addStaff(Employee.EMPLOYEE_TYPE.admin, name, getString(R.string.create_biz_owner_position), email, picture, false, peopleId, false);
                map_data.close();
            }
        }
    }

    /**
     * Returns the form to add mode when the fragment pauses, clearing any half-typed entry.
     */
    @Override
    public void onPause() {
        super.onPause();

        firstNameInput.setText("");
        lastNameInput.setText("");
        positionInput.setText("");
        emailInput.setText("");
        staffVisibleCB.setChecked(true);
        staffAdminCB.setChecked(true);
        emailInput.setEnabled(true);
        if (mDoneItem != null) {
            mDoneItem.setEnabled(true);
        }
        deleteStaffMemberButton.setVisibility(View.GONE);
        updateStaffMemberButton.setVisibility(View.GONE);
        submitStaffMemberButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        mDoneItem = menu.findItem(R.id.action_done);
        // Hidden at first; the text watcher shows it once all four inputs are empty.
        mDoneItem.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {

            Utils.hideKeyboard(getActivity());

            // validate shows its own message. Returning false leaves everything unsent.
            boolean isValid = validate();
            if (!isValid) {
                return false;
            }
            mProgressDialog.show();
            postEmployeesDetailsToServer();
            return true;
        }
        return false;
    }

    /**
     * Sends the queued deletions without waiting for them, then sends one create or update per
     * row. Completion is tracked only for the creates and updates.
     */
    private void postEmployeesDetailsToServer() {
        List<_Staff> employeesToDelete = getEmployeesToDelete();
        EmployeesService employeesService = RestClient.getInstance().create(EmployeesService.class);

        for (_Staff staff : employeesToDelete) {
            employeesService.deleteEmployee(staff.getEmployee_id(), new Callback<Employee>() {
                @Override
                public void success(Employee employee, Response response) {
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });

        }

        List<Employee> employeesList = getEmployeeList();
        // Set before any call is made, so a quick answer cannot bring the count to zero while
        // calls remain. For example, 3 rows set it to 3, and the third answer triggers the final
        // step.
        staffCreationCounter = employeesList.size();

        for (Employee employee : employeesList) {
            // mWorkplaceInfo must be set through setmWorkplaceInfo before done is pressed.
            employee.setWorkplace_id(mWorkplaceInfo.get_id());
            ChatContact chatContact = employee.getContact();
            // A contact that already has an id is sent as the person; one without an id gets a
            // random password and the created-by-workplace flag, and is sent with them.
            if (chatContact.get_id() != null) {
                employee.setPerson_id(chatContact.get_id());
            } else {
                chatContact.setPassword(UUID.randomUUID().toString());
                chatContact.setCreatedByWorkplace();
            }
            createEmployee(employee, new Callback<Employee>() {
                @Override
                public void success(Employee e, Response response) {
                    employeeCallFinished(e);
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failure still counts down with null, so the save ends even when some calls
                    // fail. If 1 of 3 fails, 2 employees are stored and the partial-error warning
                    // is shown.
                    creationWarning = getString(R.string.create_biz_partial_error);
                    employeeCallFinished(null);
                }
            });
        }
    }

    /**
     * A missing id means the row is new; getEmployeeList sets the id only for rows loaded from the
     * server.
     */
    private void createEmployee(Employee employee, Callback<Employee> callback) {
        EmployeesService employeesService = RestClient.getInstance().create(EmployeesService.class);

        if (employee.get_id() == null) {
            employeesService.createEmployee(employee, callback);
        } else {
            employeesService.updateEmployee(employee.get_id(), employee, callback);
        }
    }

    /**
     * Runs once per answered create or update. The last one persists the results and closes the
     * screen.
     */
    private void employeeCallFinished(Employee e) {
        if (creationERROR != null) {
            Toast.makeText(getContext(), creationERROR, Toast.LENGTH_LONG).show();
            // Reset counter
            staffCreationCounter = 0;
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            return;
        }

        if (e != null) {
            mEmployees.add(e);
        }

        // Counts down even for failures (e == null), so the zero check is reached after every call
        // has answered.
        staffCreationCounter--;

        if (staffCreationCounter == 0) {
            // The content provider update runs off the calling thread. The whole mEmployees list
            // is stored as JSON on the business row whose id matches the workplace.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ContentValues values = new ContentValues();
                    values.put("mybusinesses_employees", new Gson().toJson(mEmployees, new TypeToken<ArrayList<Employee>>() {
                    }.getType()));
                    ContentResolver cr = ChatFindApplication.getContext().getContentResolver();
                    cr.update(ChatFindContentProvider.MYBUSINESSES_CONTENT_URI, values, "mybusinesses_business_id= ?", new String[]{mWorkplaceInfo.get_id()});
                }
            }).start();
            // Leaving the screen is tied to the dialog still showing. If it was already dismissed,
            // the back stack and title are left as they are.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                getFragmentManager().popBackStack();
                // Update title
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mWorkplaceInfo.getName());
            }

            if (creationWarning != null) {
                Toast.makeText(getContext(), creationWarning, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Puts the row at the top of the container and the end of staffList, so screen order and list
     * order differ.
     */
    private _ViewHolder addStaff(_Staff staff) {
        staffList.add(staff);
        _ViewHolder holder = new _ViewHolder(staff);
        staff_container.addView(holder.view, 0);
        holder.loadUserFromServer();
        return holder;
    }

    /**
     * Shortcut that adds a row with the plain staff type.
     */
    private _Staff addStaff(String name, String position, String email, String picture, boolean isNormalProfile, String peopleId,boolean hidden) {
        return addStaff(Employee.EMPLOYEE_TYPE.staff, name, position, email, picture, isNormalProfile, peopleId,hidden);
    }

    /**
     * Builds the model, marks whether the row is a normal (deletable) profile and links it to an
     * existing person id, then adds its row.
     */
    private _Staff addStaff(Employee.EMPLOYEE_TYPE type, String name, String position, String email, String picture, boolean isNormalProfile, String peopleId,boolean hidden) {
        _Staff staff = new _Staff(type, name, position, email, picture,hidden);
        staff.isNormalProfile = isNormalProfile;
        staff.person_id = peopleId;
        addStaff(staff);
        return staff;
    }

    /**
     * Loads a row into the form and switches the form to edit mode.
     */
    private void editStaffMember(_ViewHolder holder) {
        staffEditing = holder;
        _Staff staff = holder.staff;

        // Split at the last space, as getEmployeeList does. "Ana Maria Lopez" fills first
        // "Ana Maria" and last "Lopez"; a single word leaves the last name empty.
        String name = staff.name.trim();
        int split = name.lastIndexOf(' ');
        firstNameInput.setText(split < 0 ? name : name.substring(0, split).trim());
        lastNameInput.setText(split < 0 ? "" : name.substring(split + 1));

        positionInput.setText(staff.position);
        emailInput.setText(staff.email);

        // The check boxes reflect the row: admin is checked only for the admin type, visible only
        // when the row is not hidden.
        staffAdminCB.setChecked(staff.type == Employee.EMPLOYEE_TYPE.admin);
        staffVisibleCB.setChecked(!staff.hidden);

        updateStaffMemberButton.setVisibility(View.VISIBLE);
        // Delete is offered only for normal, non-admin rows. Admins, the owner row included, can
        // be changed but not removed here.
        deleteStaffMemberButton.setVisibility(staff.isNormalProfile && staff.type != Employee.EMPLOYEE_TYPE.admin ? View.VISIBLE : View.GONE);
        submitStaffMemberButton.setVisibility(View.GONE);

        // The email of a row linked to an existing person cannot be changed.
        emailInput.setEnabled(staff.person_id == null);
        firstNameInput.setEnabled(true);
        lastNameInput.setEnabled(true);
        if (mDoneItem != null) {
            // Done is disabled while a row is being edited. The update and delete handlers enable
            // it again.
            mDoneItem.setEnabled(false);
        }
    }

    /**
     * Only the name and the coordinates are stored.
     */
    public void setBusinessInfo(Context c,String name,String address,String postCode,double latitude,double longitude){
        businessL=new Location("");
        businessL.setLatitude(latitude);
        businessL.setLongitude(longitude);
        businessName=name;
    }

    public void setmWorkplaceInfo(Workplace mWorkplaceInfo) {
        this.mWorkplaceInfo = mWorkplaceInfo;
    }

    /**
     * Fills staffList from server employees without building views. onViewCreated draws these
     * rows, so this must be called first.
     */
    public void setInitialData(List<Employee> employees) {

        Log.v(TAG, "#addstaff " + employees);

        for (Employee employee : employees) {
            ChatContact contact = employee.getContact();
            // Employees with no contact are skipped, since the email and picture come from the
            // contact.
            if (contact == null) {
                Log.e(TAG, "Employee with no contact info - employee: " + employee.toString());
                continue;
            }
            String name = employee.getFirst_name() + " " + employee.getLast_name();
            // The hidden flag is read from the string "1". Any other value, null included, gives a
            // visible row.
            _Staff staff = new _Staff(Employee.EMPLOYEE_TYPE.admin, name, employee.getTitle(), contact.getEmail(), contact.getProfile_img(), "1".equals(employee.getHidden()));
            staff.employee_id = employee.get_id();
            staff.person_id = employee.getPerson_id();
            staff.createdByManager = contact.isCreatedByWorkplace();
            try {
                // If the server type string has no matching enum name, the exception is caught and
                // the row keeps the admin type given above.
                staff.type = Employee.EMPLOYEE_TYPE.valueOf(employee.getType());
            } catch(Exception ex) {
                ex.printStackTrace();
            }
            staffList.add(staff);
        }
    }

    @Override
    public boolean validate() {
        boolean hasAdmin = false;
        boolean hasVisibleMember = false;
        for(_Staff staff : staffList) {
            if(staff.type == Employee.EMPLOYEE_TYPE.admin) {
                hasAdmin = true;
            }
            if(!staff.hidden) {
                hasVisibleMember = true;
            }
        }

        if(!hasAdmin) {
            Toast.makeText(getActivity(), R.string.warning_message_no_admins, Toast.LENGTH_LONG).show();
            return false;
        }
        if(!hasVisibleMember) {
            Toast.makeText(getActivity(), R.string.warning_message_no_visible_staff, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Returns the live queue, not a copy.
     */
    public List<_Staff> getEmployeesToDelete() {
        return staffToDelete;
    }

    public List<Employee> getEmployeeList() {

        // Builds a fresh Employee and ChatContact for each row on every call. The id is set only
        // for rows loaded from the server.
        List<Employee> result = new LinkedList<Employee>();

        for (_Staff staff : staffList) {
            // The last space separates first and last name, so no words are dropped. A one-word
            // name gives the same word as both first and last name.
            String name = staff.name.trim();
            // Because the name is trimmed and the first part is trimmed again, "Ana  Lopez" splits
            // at index 4 into "Ana" and "Lopez".
            int split = name.lastIndexOf(' ');
            String fname = split < 0 ? name : name.substring(0, split).trim();
            String lastname = name.substring(split + 1);

            ChatContact person = new ChatContact();
            person.set_id(staff.person_id);
            person.setFirst_name(fname);
            person.setLast_name(lastname);
            person.setEmail(staff.email);
            person.setProfile_img(staff.picture);

            // Keeps the created-by-workplace flag that setInitialData read from the contact.
            if (staff.createdByManager) {
                person.setCreatedByWorkplace();
            }
            // The position is passed to the constructor and then set again as the title, just as
            // setInitialData reads it back through getTitle.
            Employee employee = new Employee(null, null, null, staff.position, fname, lastname, person);
            employee.setTitle(staff.position);
            employee.setType(staff.type);
            // The hidden flag is sent as "1" or "0", the same form setInitialData reads.
            employee.setHidden(staff.hidden ? "1" : "0");
            if (staff.employee_id != null) {
                employee.set_id(staff.employee_id);
            }
            result.add(employee);
        }

        return result;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_create_workplace_add_staff;
    }

    @Override
    protected BusinessUpdatePayload getUpdatedWorkplaceDetails() {
        return null;
    }

    /**
     * Model of one staff row, changed only through update.
     */
    public class _Staff {
        String name;
        String position;
        String email;
        String picture;
        /**
         * Id of an existing person. When set, it locks the email input and is sent as the contact
         * id.
         */
        String person_id;
        /**
         * Server id of the employee. It is set only by setInitialData and decides create versus
         * update, and whether a deleted row is queued for deletion.
         */
        String employee_id;
        /**
         * Set to false only for the owner row added in onViewCreated. It controls whether delete
         * is offered.
         */
        boolean isNormalProfile = true;
        boolean createdByManager = false;
        boolean hidden = false;
        Employee.EMPLOYEE_TYPE type = Employee.EMPLOYEE_TYPE.staff;

        _Staff(Employee.EMPLOYEE_TYPE type, String name, String position, String email, String picture,boolean hidden) {
            this.name = name;
            this.position = position;
            this.email = email;
            this.picture = picture;
            this.hidden = hidden;
            this.type = type;
        }

        public void update(Employee.EMPLOYEE_TYPE type, String name, String position, String email, String picture,boolean hidden) {
            this.name = name;
            this.position = position;
            this.email = email;
            this.picture = picture;
            this.hidden = hidden;
            this.type = type;
        }

        public String getEmployee_id() {
            return employee_id;
        }
    }

    /**
     * Owns the inflated row view for one _Staff and keeps the view and the model in step.
     */
    private class _ViewHolder {
        private final View view;
        private final ImageView face;
        private final TextView positionTV;
        private final TextView nameTV;
        private final View card;
        private final View loadingView;
        private final View editButton;
        private _Staff staff;

        _ViewHolder(_Staff staff) {
            // Inflated without a parent; the caller adds the returned view to staff_container.
            final View v = View.inflate(getActivity().getApplicationContext(), R.layout.list_item_add_staff, null);
            this.staff = staff;
            face = (ImageView) v.findViewById(R.id.face);
            positionTV = (TextView) v.findViewById(R.id.position);
            nameTV = (TextView) v.findViewById(R.id.name);
            editButton = v.findViewById(R.id.editButton);
            card = v.findViewById(R.id.card);
            loadingView = v.findViewById(R.id.loading_view);

            editButton.setOnClickListener(editButtonClicked);
            // Draws the row from the model. Passing the model's own values back into it leaves the
            // model unchanged.
            update(staff);
            view = v;
        }

        private final View.OnClickListener editButtonClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editStaffMember(_ViewHolder.this);
            }
        };

        public void update(_Staff staff) {
            update(staff.type, staff.name, staff.position, staff.email, staff.picture, staff.hidden);
        }

        /**
         * Writes the new values to the row's views and then copies them into the model, so callers
         * need only this one call.
         */
        public void update(Employee.EMPLOYEE_TYPE type, String name, String position, String email, String picture,boolean hidden) {

            nameTV.setText(name);
            positionTV.setText(position);

            card.setBackgroundColor(getResources().getColor(R.color.white));
            // A null or empty picture falls back to the placeholder image, and both are cropped to
            // a circle.
            Picasso.with(getActivity().getApplicationContext()).load((picture != null && picture.length() > 0) ? picture : Constants.placeholder_contact_img).transform(new CircleTransform()).into(face);
            staff.update(type, name, position, email, picture,hidden);
        }

        /**
         * Detaches only the view; the caller removes the model from staffList.
         */
        public void kill() {
            staff_container.removeView(view);
        }

        /**
         * Null clears the name rather than keeping the old text.
         */
        public void overrideName(Spanned text) {
            if (text != null) {
                nameTV.setText(text);
            } else {
                nameTV.setText("");
            }
        }

        /**
         * Null clears the position rather than keeping the old text.
         */
        public void overridePosition(String position) {
            if (position != null) {
                positionTV.setText(position);
            } else {
                positionTV.setText("");
            }
        }

        /**
         * Redraws the row from the model's current values.
         */
        public void updateUI() {
            update(staff);
        }

        public void showLoading(boolean show) {
            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        /**
         * Only turns the row's loading view on; nothing in this class turns it off.
         */
        public void loadUserFromServer() {
            showLoading(true);
        }
    }
}

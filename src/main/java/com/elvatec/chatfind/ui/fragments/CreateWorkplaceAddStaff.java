/*
 * Lets a user build the staff roster of a workplace being set up. One form (first name, last name,
 * position, email, an admin box and a visible box) adds members, and each row's edit button loads
 * that member back into the same form for update or delete. staffList holds the _Staff records,
 * and each record is drawn by a _ViewHolder row inside staff_container. staffEditing links the row
 * being edited to the update and delete handlers. setInitialData must run before the view is
 * created for its employees to show. If the list is empty, the owner is read from the profile
 * provider and added as an admin. Callers read the result through validate, getEmployeeList and
 * getEmployeesToDelete.
 */
package com.elvatec.chatfind.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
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

import com.google.android.gms.maps.model.LatLng;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.ChatContact;
import com.elvatec.chatfind.api.models.Employee;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.CircleTransform;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.Utils;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;

/**
 * *
 * * Create a chatfind workplace account
 * *
 */
public class CreateWorkplaceAddStaff extends Fragment {


    /**
     * Set by setCurrentLocation; stays null if that was never called or was only given null.
     */
    private Location currentL;
    /**
     * businessL and businessName are only assigned, by setBusinessInfo.
     */
    private Location businessL;
    private String businessName;


    private static final String TAG = "CreateWorkplaceAddStaff";

    /**
     * Submit is shown while adding a new member; update and delete replace it while a row is being
     * edited.
     */
    private Button deleteStaffMemberButton;
    private Button updateStaffMemberButton;
    private Button submitStaffMemberButton;
    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText positionInput;
    private EditText emailInput;
    /**
     * Checked visible means the record is not hidden; checked admin means the admin type. Every
     * form action resets both to checked.
     */
    private CheckBox staffVisibleCB;
    private CheckBox staffAdminCB;


    /**
     * Records in the order they were added; the same objects are referenced by the rows, so edits
     * through a row change these entries.
     */
    private List<_Staff> staffList = new LinkedList<>();
    /**
     * Removed members that already had a server employee_id, returned by getEmployeesToDelete.
     */
    private List<_Staff> staffToDelete = new LinkedList<>();


    /**
     * A single tap on the scroll view hides the keyboard, and it scrolls back to the top after
     * each submit, update or delete.
     */
    private ScrollView sv;
    private ViewGroup staff_container;





    /**
     * Taken from the menu in onPrepareOptionsMenu, so it is null until the menu is prepared; every
     * use checks for null. It is disabled while a row is being edited.
     */
    private MenuItem mDoneItem;




    /**
     * Only inflates the layout; views and listeners are wired in onViewCreated. setHasOptionsMenu
     * makes onPrepareOptionsMenu run for this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);







        View view = inflater.inflate(R.layout.fragment_create_workplace_add_staff, container, false);

        return view;
    }



    /**
     * One row of the roster, bound to a single _Staff; its update methods write to both the row's
     * views and the record.
     */
    private class _ViewHolder {
        private final ImageView face;
        private final TextView nameTV;
        private final TextView positionTV;
        private final View editButton;

        /**
         * The same object held in staffList, not a copy.
         */
        private _Staff staff;
        private final View view;
        private final View card;
        private final View loadingView;



        /**
         * Inflates with the application context and no parent, so the row is detached until the
         * caller adds view to staff_container.
         */
        _ViewHolder(_Staff chatContact) {
            final View item = View.inflate(getActivity().getApplicationContext(), R.layout.list_item_add_staff, null);

            // Must be set before update below, because update ends by writing into staff.
            staff = chatContact;


            face = (ImageView) item.findViewById(R.id.face);
            positionTV = (TextView) item.findViewById(R.id.position);
            nameTV = (TextView) item.findViewById(R.id.name);

            editButton = item.findViewById(R.id.editButton);
            card = item.findViewById(R.id.card);
            loadingView = item.findViewById(R.id.loading_view);

            editButton.setOnClickListener(editButtonClicked);


            // Writes the record's own values back into it, so on construction this only fills the
            // views.
            update(chatContact);

            view = item;
        }

        public void update(_Staff contact) {
            update(contact.type, contact.name, contact.position, contact.email, contact.picture, contact.hidden);
        }

        /**
         * Sets the name and position text and a white card, then loads the picture through Picasso
         * with a circle crop. A null or empty picture loads the placeholder image instead. The
         * email is stored but not shown in the row.
         */
        public void update(Employee.EMPLOYEE_TYPE type, String fullname, String position, String email2,
                           String picture, boolean hidden) {

            nameTV.setText(fullname);
            positionTV.setText(position);

            card.setBackgroundColor(getResources().getColor(R.color.white));

            try {
                Picasso.with(getActivity().getApplicationContext())
                        .load(picture != null && picture.length() > 0
                                ? picture
                                : Constants.placeholder_contact_img
                        ).transform(new CircleTransform())
                        .into(face);
            } catch (Exception e1) {
                // image loading failures are ignored
            }

            // Keeps the record in step with what the row shows, so getEmployeeList and validate
            // see the edit.
            staff.update(type, fullname, position, email2, picture, hidden);

        }

        /**
         * Removes only the view; the caller must also take the record out of staffList.
         */
        public void kill() {
            staff_container.removeView(view);


        }


        /**
         * Changes only the displayed name; the record is left as is, and null shows empty text.
         */
        public void overrideName(Spanned spanned) {
            if (spanned != null){
                nameTV.setText(spanned);
            }
            else{
                nameTV.setText("");
            }
        }

        /**
         * Display only, like overrideName; null shows empty text.
         */
        public void overridePosition(String newPosition) {
            if (newPosition != null){
                positionTV.setText(newPosition);
            }
            else{
                positionTV.setText("");
            }
        }


        private final View.OnClickListener editButtonClicked = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editStaffMember(_ViewHolder.this);
            }
        };

        /**
         * Redraws the row from its record.
         */
        public void updateUI() {
            update(staff);
        }

        public void showLoading(boolean showLoading) {
            loadingView.setVisibility(showLoading ? View.VISIBLE : View.GONE);
        }

        /**
         * In this class it only turns on the row's loading view.
         */
        public void loadUserFromServer() {
            showLoading (true);
        }
    }

    /**
     * Loads a row into the form and switches it to edit mode. Done is disabled until update or
     * delete returns the form to add mode. Setting the texts fires addStaffInputChanged, so the
     * update button is enabled only if all four fields end up non-empty.
     */
    private void editStaffMember(_ViewHolder viewHolder) {
        staffEditing = viewHolder;
        final _Staff staffMember = viewHolder.staff;
        // The name is split the same way getEmployeeList does it: at the last space. A
        // single-word name leaves the last name field empty here.
        String name = staffMember.name.trim();
        int split = name.lastIndexOf(' ');
        // Example: "Ana Maria Lopez" fills "Ana Maria" and "Lopez"; "Cher" fills "Cher" and leaves
        // the last name empty, which keeps update disabled.
        firstNameInput.setText(split < 0 ? name : name.substring(0, split).trim());
        lastNameInput.setText(split < 0 ? "" : name.substring(split + 1));
        positionInput.setText(staffMember.position);
        emailInput.setText(staffMember.email);
        staffAdminCB.setChecked(staffMember.type == Employee.EMPLOYEE_TYPE.admin);
        staffVisibleCB.setChecked(!staffMember.hidden);



        updateStaffMemberButton.setVisibility(View.VISIBLE);

        // Delete shows only for non-admins flagged isNormalProfile. The owner row is added with
        // that flag false, and admins can't be deleted until update makes them staff.
        deleteStaffMemberButton.setVisibility(staffMember.isNormalProfile && staffMember.type != Employee.EMPLOYEE_TYPE.admin ? View.VISIBLE : View.GONE);
        submitStaffMemberButton.setVisibility(View.GONE);

        emailInput.setEnabled(true);
        firstNameInput.setEnabled(true);
        lastNameInput.setEnabled(true);

        if (mDoneItem != null) {
            mDoneItem.setEnabled(false);
        }

    }

    /**
     * Finds the form views, attaches listeners, then fills staff_container from staffList, or adds
     * the owner when the list is empty.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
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

        // A confirmed single tap anywhere on the scroll view hides the keyboard and consumes the
        // tap.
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

        // One watcher shared by all four inputs decides whether submit and update are enabled.
        firstNameInput.addTextChangedListener(addStaffInputChanged);
        lastNameInput.addTextChangedListener(addStaffInputChanged);
        positionInput.addTextChangedListener(addStaffInputChanged);
        emailInput.addTextChangedListener(addStaffInputChanged);


        //add list of staff members or the owner
        if (staffList.size() > 0) {
            for (_Staff staffMember : staffList) {
                _ViewHolder viewHolder = new _ViewHolder(staffMember);
                this.staff_container.addView(viewHolder.view);
            }
        }
        else{
            //add owner
            Context appContext = ChatFindApplication.getContext();

            // Reads the current user's profile through the app's content provider.
            final Cursor cursor = appContext.getContentResolver().query(
                    ChatFindContentProvider.MYPROFILE_CONTENT_URI,
                    new String[]{"myprofile_first_name",
                            "myprofile_last_name",
                            "myprofile_email",
                            "myprofile_profile_img",
                            "myprofile_contact_id"
                    },
                    null,
                    null,
                    null
            );

            // Only the first row is used; a null or empty cursor adds no owner and leaves the list
            // empty.
            if (cursor != null && cursor.moveToFirst()) {
                final String first_name = cursor.getString(cursor.getColumnIndexOrThrow("myprofile_first_name"));
                final String last_name = cursor.getString(cursor.getColumnIndexOrThrow("myprofile_last_name"));
                final String email2 = cursor.getString(cursor.getColumnIndexOrThrow("myprofile_email"));
                final String img = cursor.getString(cursor.getColumnIndexOrThrow("myprofile_profile_img"));
                final String _id = cursor.getString(cursor.getColumnIndexOrThrow("myprofile_contact_id"));

                // The owner becomes a visible admin with the owner position string, and showDelete
                // is false so no delete button ever appears for it. The contact id is kept as
                // person_id, with no employee_id.
                addStaff (Employee.EMPLOYEE_TYPE.admin, first_name + " " + last_name, getString(R.string.create_biz_owner_position), email2, img, false, _id, false);
            }

            if (cursor != null) {
                cursor.close();
            }

        }


    }



    /**
     * Enables submit and update only when all four inputs hold at least one character; whitespace
     * counts, and the checkboxes play no part.
     */
    private TextWatcher addStaffInputChanged = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (true
                    && firstNameInput.getText().length() > 0
                    && lastNameInput.getText().length() > 0

                    && positionInput.getText().length() > 0

                    && emailInput.getText().length() > 0

                    ) {
                submitStaffMemberButton.setEnabled(true);
                updateStaffMemberButton.setEnabled(true);
            } else {
                submitStaffMemberButton.setEnabled(false);
                updateStaffMemberButton.setEnabled(false);
            }
        }

        @Override

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };



    /**
     * Set by editStaffMember; while null, the update and delete handlers return without doing
     * anything.
     */
    private _ViewHolder staffEditing = null;

    /**
     * Clears the form back to add mode, then drops the edited member from staffList and removes
     * its row.
     */
    private View.OnClickListener deleteClicked = new View.OnClickListener() {

        @Override
        public void onClick(View view) {




            if (staffEditing == null){
                return;
            }


            // Clearing the text fires the watcher, which disables submit until new input arrives.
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

            // Only members loaded with a server id are queued for deletion; members added in this
            // session are simply discarded.
            if (staffEditing.staff.employee_id != null){
                staffToDelete.add(staffEditing.staff);
            }

            // _Staff does not override equals, so this removes the exact record held by the row.
            staffList.remove(staffEditing.staff);
            staffEditing.kill();
            Utils.hideKeyboard(getActivity());

            sv.scrollTo(0,0);


        }
    };


    /**
     * Writes the form into the edited row and record, then returns the form to add mode.
     */
    private View.OnClickListener updateStaffMemberClicked = new View.OnClickListener() {

        @Override
        public void onClick(View view) {



            if (staffEditing == null){
                return;
            }

            // The values must be read before the inputs are cleared below, or the edit would save
            // empty strings.
            final String first_name = String.valueOf(firstNameInput.getText());
            final String last_name = String.valueOf(lastNameInput.getText());
            final String position = String.valueOf(positionInput.getText());
            final String email2 = String.valueOf(emailInput.getText());
            final boolean admin = staffAdminCB.isChecked();
            final boolean hidden = !staffVisibleCB.isChecked();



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

            String picture = staffEditing.staff.picture;

            // The existing picture is carried over for every row, so the edit keeps the member's
            // image.
            if (staffEditing.staff.type == Employee.EMPLOYEE_TYPE.admin) {
                picture = staffEditing.staff.picture;
            }

            // Joined with one space, and getEmployeeList splits at the last space. Example: first
            // "Ana Maria", last "Lopez" round-trips, but a last name "de la Cruz" with first "Eva"
            // comes back as first "Eva de la", last "Cruz".
            String name = first_name + " " + last_name;

            // An unchecked admin box makes the member staff even if it was an admin before.
            Employee.EMPLOYEE_TYPE type = admin
                    ? Employee.EMPLOYEE_TYPE.admin
                    : Employee.EMPLOYEE_TYPE.staff;

            staffEditing.update(
                    type ,
                    name ,
                    position,
                    email2,
                    picture,
                    hidden
            );

            // Turns on the row's loading view after the edit.
            staffEditing.loadUserFromServer();

            Utils.hideKeyboard(getActivity());

            sv.scrollTo(0,0);

        }
    };

    /**
     * Shorthand that always uses the staff type.
     */
    private _Staff addStaff(String fullname, String position, String email2, String image, boolean showDelete, String staff_id, boolean hidden) {

        return addStaff(Employee.EMPLOYEE_TYPE.staff, fullname, position, email2, image, showDelete, staff_id, hidden);
    }

    /**
     * Appends the record to the end of staffList but inserts its row at the top of the container,
     * so new members appear first on screen.
     */
    private _ViewHolder addStaff(_Staff newStaff) {

        staffList.add(newStaff);

        _ViewHolder staffMemberContainer = new _ViewHolder(newStaff);
        staff_container.addView(staffMemberContainer.view, 0);
        staffMemberContainer.loadUserFromServer();
        return staffMemberContainer;

    }

    /**
     * showDelete is stored as isNormalProfile. employee_id stays null, so members made here are
     * never added to staffToDelete.
     */
    private _Staff addStaff(Employee.EMPLOYEE_TYPE type, String fullname, String position, String email2, String picture, boolean showDelete, String person_id, boolean hidden) {
        final _Staff staff = new _Staff(type, fullname, position, email2, picture, hidden);
        staff.isNormalProfile = showDelete;
        staff.person_id = person_id;
        addStaff(staff);
        return staff;
    }

    /**
     * Roster entry kept in memory until getEmployeeList turns it into Employee objects.
     */
    public class _Staff {

        public String getEmployee_id() {
            return employee_id;
        }

        /**
         * Full name as one string, first and last joined by a space.
         */
        String name;
        String position;
        String email;
        String picture;
        /**
         * Decides whether editStaffMember offers the delete button.
         */
        boolean isNormalProfile = true;
        boolean hidden = false;
        /**
         * Copied from the contact in setInitialData and passed back through setCreatedByWorkplace.
         */
        boolean createdByManager = false;
        String person_id;
        /**
         * Server id from setInitialData; null for members added in this session.
         */
        String employee_id;
        Employee.EMPLOYEE_TYPE type = Employee.EMPLOYEE_TYPE.staff;


        _Staff(Employee.EMPLOYEE_TYPE type, String name, String position, String email, String picture, boolean hidden) {
            this.name = name;
            this.position = position;
            this.email = email;
            this.picture = picture;
            this.hidden = hidden;
            this.type = type;
        }
        /**
         * Replaces the display fields only; the ids, isNormalProfile and createdByManager are
         * kept.
         */
        public void update(Employee.EMPLOYEE_TYPE type, String name, String position, String email, String picture, boolean hidden) {

            this.name = name;
            this.position = position;
            this.email = email;
            this.picture = picture;
            this.hidden = hidden;
            this.type = type;
        }
    }

    /**
     * Checks the form, clears it, then adds a new member. Checks run in order: both names, then
     * position and email, then the email format. The first failure is shown as a toast and nothing
     * is changed.
     */
    private View.OnClickListener submitStaffMemberClicked = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            final String first_name = String.valueOf(firstNameInput.getText());
            final String last_name = String.valueOf(lastNameInput.getText());
            final String position = String.valueOf(positionInput.getText());
            final String email2 = String.valueOf(emailInput.getText());
            final boolean admin = staffAdminCB.isChecked();
            final boolean hidden = !staffVisibleCB.isChecked();

            String error_message = null;

            // TextUtils.isEmpty treats whitespace-only text as non-empty, so "  " passes this
            // check.
            if (TextUtils.isEmpty(first_name) || TextUtils.isEmpty(last_name)) {
                error_message = getString(R.string.create_biz_staff_name_invalid);
            } else if (TextUtils.isEmpty(position) || TextUtils.isEmpty(email2)) {
                error_message = getString(R.string.create_biz_mandatory_data_not_filled);
            } else if (!Utils.isValidEmail(email2)) {
                error_message = getString(R.string.create_biz_invalid_email);
            }

            if (error_message != null) {
                Toast.makeText(getActivity(), error_message, Toast.LENGTH_LONG).show();
                return;
            }

            firstNameInput.setText("");
            lastNameInput.setText("");
            positionInput.setText("");
            emailInput.setText("");
            staffAdminCB.setChecked(true);
            staffVisibleCB.setChecked(true);

            if (mDoneItem != null) {
                mDoneItem.setEnabled(true);
            }

            String name = first_name + " " + last_name;

            Employee.EMPLOYEE_TYPE type = admin
                    ? Employee.EMPLOYEE_TYPE.admin
                    : Employee.EMPLOYEE_TYPE.staff;

            // New members get no picture, show the delete button (unless admin) and have no person
            // or employee id.
            addStaff(type, name, position, email2, null, true, null, hidden);

            Utils.hideKeyboard(getActivity());

            sv.scrollTo(0,0);

        }
    };

    /**
     * Hides the next action, shows Done and keeps a reference to it for enabling and disabling.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Hides the next menu item
        MenuItem nextItem = menu.findItem(R.id.action_next);
        nextItem.setVisible(false);

        //done item
        mDoneItem = menu.findItem(R.id.action_done);
        mDoneItem.setVisible(true);

    }

    /**
     * Returns the form to add mode when the fragment pauses; staffList and the rows are kept.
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
        deleteStaffMemberButton.setVisibility(View.GONE);
        updateStaffMemberButton.setVisibility(View.GONE);
        submitStaffMemberButton.setVisibility(View.VISIBLE);
    }


    /**
     * Only the name and coordinates are stored; the context, address and email are not used here.
     */
    public void setBusinessInfo(Context context, String name, String address, String email, double latitude, double longitude) {

        // An empty provider string is enough for a Location that only carries coordinates.
        businessL = new Location("");//provider name is unnecessary
        businessL.setLatitude(latitude);
        businessL.setLongitude(longitude);
        businessName = name;
    }

    /**
     * Appends records for the given employees to staffList without creating rows; rows appear when
     * onViewCreated runs. Employees without contact data are logged and skipped.
     */
    public void setInitialData(List<Employee> employeeList) {

        Log.v(TAG, "#addstaff " + employeeList);

        for (Employee employee :
                employeeList) {
            String fullname = "";
            if (employee.getContact() == null) {
                Log.e(TAG, "Employee with no contact info");
            }
            else{
                // Full name is the contact's first and last name with one space between.
                fullname += employee.getContact().getFirst_name() + " " + employee.getContact().getLast_name();
                // The type starts as staff. The valueOf below needs the server type string to match
                // a constant name exactly; otherwise it throws and the catch keeps staff.
                Employee.EMPLOYEE_TYPE type = Employee.EMPLOYEE_TYPE.staff;
                _Staff staffMember = new _Staff(
                        type,
                        fullname,
                        employee.getTitle(),
                        employee.getContact().getEmail(),
                        employee.getContact().getProfile_img(),
                        "1".equals(employee.getHidden())
                );

                // A set employee_id is what later queues this member in staffToDelete if it is
                // deleted.
                staffMember.employee_id = employee.get_id();
                staffMember.person_id = employee.getPerson_id();
                staffMember.createdByManager = employee.getContact().isCreatedByWorkplace();


                                try {
                                    staffMember.type = Employee.EMPLOYEE_TYPE.valueOf(employee.getType());
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }



                staffList.add(staffMember);
            }

        }

    }

    /**
     * A null position is ignored and keeps any earlier value.
     */
    public void setCurrentLocation(LatLng latLng) {
        if (latLng == null){
            return;
        }
        currentL = new Location("");//provider name is unnecessary
        currentL.setLatitude(latLng.latitude);
        currentL.setLongitude(latLng.longitude);
    }



    /**
     * Passes when at least one member is an admin and at least one is visible; they may be the
     * same person. Example: the owner alone, admin and visible, passes. An empty list fails with
     * the no-admin toast, which is checked first.
     */
    public boolean validate() {

        boolean foundAdmin = false;
        boolean foundVisible = false;

        for (_Staff staff :
                staffList) {
            if (staff.type == Employee.EMPLOYEE_TYPE.admin){
                foundAdmin = true;
            }
            if (!staff.hidden){
                foundVisible = true;
            }
        }

        if (!foundAdmin){
            Toast.makeText(getActivity(), R.string.warning_message_no_admins, Toast.LENGTH_LONG).show();
            return false;
        }
        else if (!foundVisible){
            Toast.makeText(getActivity(), R.string.warning_message_no_visible_staff, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    public List<_Staff> getEmployeesToDelete() {
        // Returns the live list, not a copy.
        return staffToDelete;
    }

    /**
     * Builds one Employee with a ChatContact per record, in staffList order.
     */
    public List<Employee> getEmployeeList() {

        List<Employee> chatContacts = new LinkedList<>();

        for (_Staff staff :
                staffList) {

            // The stored full name is split at its last space, so no words are dropped. For
            // example, "Ana Maria Lopez" becomes first "Ana Maria" and last "Lopez". A one-word
            // name such as "Cher" gives "Cher" for both the first and last name.
            String name = staff.name.trim();
            int split = name.lastIndexOf(' ');
            String first_name = split < 0 ? name : name.substring(0, split).trim();
            // With no space, split is -1 and substring(0) is the whole name, so first and last are
            // equal.
            String last_name = name.substring(split + 1);
            ChatContact contact = new ChatContact();
            contact.set_id(staff.person_id);
            contact.setFirst_name(first_name);
            contact.setLast_name(last_name);
            contact.setEmail(staff.email );
            contact.setProfile_img(staff.picture);
            if (staff.createdByManager) {
                contact.setCreatedByWorkplace();
            }



            // Position and names go both into this constructor and onto the contact; the title is
            // also set again just below.
            Employee employee = new Employee(
                    null,
                    null,
                    null,
                    staff.position,
                    first_name,
                    last_name,
                    contact
            );


            employee.setTitle(staff.position);
            employee.setType(staff.type);
            // Written as "1" or "0", the form setInitialData reads back.
            employee.setHidden(staff.hidden ? "1" : "0");

            // Only members that came from the server carry their id; new ones are sent without
            // one.
            if (staff.employee_id != null) {
                employee.set_id(staff.employee_id);
            }

            chatContacts.add(employee);

        }

        return chatContacts;
    }
}

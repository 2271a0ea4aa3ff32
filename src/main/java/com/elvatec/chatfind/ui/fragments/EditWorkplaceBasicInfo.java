/*
 * Fragment that edits a workplace's name, phone number and category, and turns them into a
 * business update payload. The country code and the workplace to prefill can be set before or
 * after the view exists. Each setter stores its value, and onViewCreated applies whatever was
 * stored once the views are found. getUpdatedWorkplaceDetails needs setInitialData to have been
 * called and the view to be created, because it reads the stored workplace id and the input
 * fields.
 */
package com.elvatec.chatfind.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.Workplace;
import com.elvatec.chatfind.api.models.accounts.BusinessUpdatePayload;
import com.elvatec.chatfind.helpers.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class EditWorkplaceBasicInfo extends BaseEditWorkplaceFragment {
    /**
     * Kept even when no view exists yet, so it can prefill the prefix later and be sent as the
     * payload's country.
     */
    private String countryAbreviation;
    private EditText name,phone_number_prefix, phone_number;
    /**
     * Source of the payload id and of the values that prefill the form.
     */
    private Workplace initialData;
    private Spinner category;
    private View categorySelectorContainer;

    @Override
    protected BusinessUpdatePayload getUpdatedWorkplaceDetails() {
        BusinessUpdatePayload businessUpdatePayload = new BusinessUpdatePayload();
        // Throws if setInitialData was never called, since initialData is still null here.
        businessUpdatePayload.setId(initialData.get_id());
        businessUpdatePayload.setBusinessname(getName());
        businessUpdatePayload.setCategory(getCategory());
        businessUpdatePayload.setBusinessphone(getPhoneNumber());
        // Whatever setCountryCode last stored, which can be null.
        businessUpdatePayload.setCountry(getCountryAbreviation());
        return businessUpdatePayload;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        category = (Spinner) view.findViewById(R.id.category);
        name = (EditText) view.findViewById(R.id.name);
        phone_number_prefix = (EditText) view.findViewById(R.id.phone_number_prefix);
        phone_number = (EditText) view.findViewById(R.id.phone_number);
        categorySelectorContainer = view.findViewById(R.id.editBusinessCategoryContainer);

        // A non-empty fixed category hides only the selector's container. The spinner still
        // exists, so getCategory keeps reading its selection.
        if (!TextUtils.isEmpty(Utils.string(R.string.fixed_busines_category))) {
            categorySelectorContainer.setVisibility(View.GONE);
        }

        // A confirmed single tap on the scroll view hides the keyboard, and returning true
        // consumes that tap.
        Utils.onSingleTap((ScrollView) view.findViewById(R.id.cw_basic_sv), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Utils.hideKeyboard(EditWorkplaceBasicInfo.this.getActivity());
                return true;
            }
        });
        // Country comes first because it fills the prefix only while the prefix is empty.
        // setInitialData then overwrites the prefix if the stored number contains a space.
        if (countryAbreviation != null) {
            setCountryCode(countryAbreviation);
        }

        if (initialData != null) {
            setInitialData(initialData);
        }
    }

    public String getName(){
        // Concatenating with an empty string turns the Editable into a String.
        return "" + name.getText();
    }

    public String getPhoneNumber(){
        // Prefix and number are joined by one space so setInitialData can split them back apart.
        // trim drops that space when a side is empty, so prefix "" with number "555" gives "555".
        return ("" + phone_number_prefix.getText() + " " + phone_number.getText()).trim();
    }
    public String getPhonePrefix() {
        return "" + phone_number_prefix.getText();
    }

    public String getCategory(){
        // String.valueOf yields "null" when nothing is selected, and that text is what gets
        // translated.
        String category_string = String.valueOf(category.getSelectedItem());
        return translateCategoryReverse(category_string);
    }

    @Override
    public boolean validate() {
        String validationErrorMessage = null;
        // All three inputs must be non-empty. Only then is the combined "prefix number" string
        // checked for a valid format.
        if(!(TextUtils.isEmpty(getName()) || TextUtils.isEmpty(getPhonePrefix()) || TextUtils.isEmpty(getPhoneNumber()))){
            if (!Utils.isPhoneNumberValid(getPhoneNumber())) {
                validationErrorMessage = getString(R.string.create_biz_invalid_phone_number);
            }

        } else {
            validationErrorMessage = getString(R.string.create_biz_mandatory_data_not_filled);
        }
        // The message is shown as a toast and false is returned, so the caller does not go on to
        // submit.
        if (validationErrorMessage != null) {
            Toast.makeText(getActivity(), validationErrorMessage, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public void setCountryCode(String abbreviation) {
        this.countryAbreviation = abbreviation;
        // Before the view exists the value is only stored, and onViewCreated applies it later.
        if (phone_number_prefix == null) {
            return;
        }
        // A prefix the user typed, or one taken from the initial data, is never replaced.
        if (!TextUtils.isEmpty(abbreviation) && TextUtils.isEmpty("" + phone_number_prefix.getText())) {
            JSONObject json;
            String code = null;
            try {
                // The table is parsed on every call. An unknown abbreviation makes getString
                // throw, so code stays null and the prefix is left unchanged. For example, "GB"
                // gives "44", which is shown as "+44".
                json = new JSONObject(COUNTRY_CODES);
                code = json.getString(abbreviation);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (code != null) {
                phone_number_prefix.setText("+" + code);
            }
        }
    }

    public String getCountryAbreviation() {
        return countryAbreviation;
    }

    public void setInitialData(Workplace i) {
        this.initialData = i;
        // Only stored while the views are missing, and applied later by onViewCreated.
        if (name == null) {
            return;
        }
        if (initialData.getName() != null) {
            name.setText(i.getName());
        }
        if (initialData.getNumber() != null) {
            // "+44 20 1234" splits into prefix "+44" and number "20 1234", because parts after the
            // first are rejoined with spaces.
            String[] parts = initialData.getNumber().split(" ");
            // A single part goes only into the number field and leaves the prefix as it is. A
            // string of only spaces splits into no parts, so both fields stay untouched.
            if (parts.length == 1) {
                phone_number.setText(initialData.getNumber());
            } else if (parts.length > 1) {
                phone_number_prefix.setText(parts[0]);
                String number = parts[1];
                for (int x = 2; x < parts.length; x++) {
                    number += " " + parts[x];
                }
                phone_number.setText(number);
            }
        }

        // Selects the first entry in the array that matches the translated category, ignoring
        // case. If nothing matches, the spinner keeps its current selection.
        String[] myResArray = getResources().getStringArray(R.array.category_array);
        for (int x = 0; x < myResArray.length; x++) {
            // Gives the same value on every pass, since it depends only on initialData.
            String cat_name_key = translateCategory(initialData.getCategory());
            if (myResArray[x].toLowerCase().equals(cat_name_key.toLowerCase())) {
                category.setSelection(x);
                break;
            }
        }
    }

    /**
     * Maps a stored category key to the name shown in the category array, so the spinner can be
     * matched against it.
     */
    private String translateCategory(String initialDatakey) {
        return Utils.translateCategoryFromKey(initialDatakey);
    }

    /**
     * Maps the spinner's displayed name back to a key, so the payload carries the key and not the
     * label.
     */
    private String translateCategoryReverse(String initialDatakey) {
        return Utils.translateCategoryToKey(initialDatakey);
    }

    /**
     * JSON lookup from two-letter country abbreviation to dialing code, written without the
     * leading "+".
     */
    private static final String COUNTRY_CODES= "{\"AF\": \"93\", \"AL\": \"355\", \"DZ\": \"213\", \"AD\": \"376\", \"AO\": \"244\", \"AQ\": \"672\", \"AR\": \"54\", \"AM\": \"374\", \"AW\": \"297\", \"AU\": \"61\", \"AT\": \"43\", \"AZ\": \"994\", \"BH\": \"973\", \"BD\": \"880\", \"BY\": \"375\", \"BE\": \"32\", \"BZ\": \"501\", \"BJ\": \"229\", \"BT\": \"975\", \"BO\": \"591\", \"BA\": \"387\", \"BW\": \"267\", \"BR\": \"55\", \"BN\": \"673\", \"BG\": \"359\", \"BF\": \"226\", \"MM\": \"95\", \"BI\": \"257\", \"KH\": \"855\", \"CM\": \"237\", \"CA\": \"1\", \"CV\": \"238\", \"CF\": \"236\", \"TD\": \"235\", \"CL\": \"56\", \"CN\": \"86\", \"CX\": \"61\", \"CC\": \"61\", \"CO\": \"57\", \"KM\": \"269\", \"CG\": \"242\", \"CD\": \"243\", \"CK\": \"682\", \"CR\": \"506\", \"HR\": \"385\", \"CU\": \"53\", \"CY\": \"357\", \"CZ\": \"420\", \"DK\": \"45\", \"DJ\": \"253\", \"TL\": \"670\", \"EC\": \"593\", \"EG\": \"20\", \"SV\": \"503\", \"GQ\": \"240\", \"ER\": \"291\", \"EE\": \"372\", \"ET\": \"251\", \"FK\": \"500\", \"FO\": \"298\", \"FJ\": \"679\", \"FI\": \"358\", \"FR\": \"33\", \"PF\": \"689\", \"GA\": \"241\", \"GM\": \"220\", \"GE\": \"995\", \"DE\": \"49\", \"GH\": \"233\", \"GI\": \"350\", \"GR\": \"30\", \"GL\": \"299\", \"GT\": \"502\", \"GN\": \"224\", \"GW\": \"245\", \"GY\": \"592\", \"HT\": \"509\", \"HN\": \"504\", \"HK\": \"852\", \"HU\": \"36\", \"IN\": \"91\", \"ID\": \"62\", \"IR\": \"98\", \"IQ\": \"964\", \"IE\": \"353\", \"IM\": \"44\", \"IL\": \"972\", \"IT\": \"39\", \"CI\": \"225\", \"JP\": \"81\", \"JO\": \"962\", \"KZ\": \"7\", \"KE\": \"254\", \"KI\": \"686\", \"KW\": \"965\", \"KG\": \"996\", \"LA\": \"856\", \"LV\": \"371\", \"LB\": \"961\", \"LS\": \"266\", \"LR\": \"231\", \"LY\": \"218\", \"LI\": \"423\", \"LT\": \"370\", \"LU\": \"352\", \"MO\": \"853\", \"MK\": \"389\", \"MG\": \"261\", \"MW\": \"265\", \"MY\": \"60\", \"MV\": \"960\", \"ML\": \"223\", \"MT\": \"356\", \"MH\": \"692\", \"MR\": \"222\", \"MU\": \"230\", \"YT\": \"262\", \"MX\": \"52\", \"FM\": \"691\", \"MD\": \"373\", \"MC\": \"377\", \"MN\": \"976\", \"ME\": \"382\", \"MA\": \"212\", \"MZ\": \"258\", \"NA\": \"264\", \"NR\": \"674\", \"NP\": \"977\", \"NL\": \"31\", \"AN\": \"599\", \"NC\": \"687\", \"NZ\": \"64\", \"NI\": \"505\", \"NE\": \"227\", \"NG\": \"234\", \"NU\": \"683\", \"KP\": \"850\", \"NO\": \"47\", \"OM\": \"968\", \"PK\": \"92\", \"PW\": \"680\", \"PA\": \"507\", \"PG\": \"675\", \"PY\": \"595\", \"PE\": \"51\", \"PH\": \"63\", \"PN\": \"870\", \"PL\": \"48\", \"PT\": \"351\", \"PR\": \"1\", \"QA\": \"974\", \"RO\": \"40\", \"RU\": \"7\", \"RW\": \"250\", \"BL\": \"590\", \"WS\": \"685\", \"SM\": \"378\", \"ST\": \"239\", \"SA\": \"966\", \"SN\": \"221\", \"RS\": \"381\", \"SC\": \"248\", \"SL\": \"232\", \"SG\": \"65\", \"SK\": \"421\", \"SI\": \"386\", \"SB\": \"677\", \"SO\": \"252\", \"ZA\": \"27\", \"KR\": \"82\", \"ES\": \"34\", \"LK\": \"94\", \"SH\": \"290\", \"PM\": \"508\", \"SD\": \"249\", \"SR\": \"597\", \"SZ\": \"268\", \"SE\": \"46\", \"CH\": \"41\", \"SY\": \"963\", \"TW\": \"886\", \"TJ\": \"992\", \"TZ\": \"255\", \"TH\": \"66\", \"TG\": \"228\", \"TK\": \"690\", \"TO\": \"676\", \"TN\": \"216\", \"TR\": \"90\", \"TM\": \"993\", \"TV\": \"688\", \"AE\": \"971\", \"UG\": \"256\", \"GB\": \"44\", \"UA\": \"380\", \"UY\": \"598\", \"US\": \"1\", \"UZ\": \"998\", \"VU\": \"678\", \"VA\": \"39\", \"VE\": \"58\", \"VN\": \"84\", \"WF\": \"681\", \"YE\": \"967\", \"ZM\": \"260\", \"ZW\": \"263\"}";

    @Override
    public int getLayoutId() {
        // The layout must contain every id that onViewCreated looks up, or those lookups return
        // null.
        return R.layout.fragment_edit_workplace_basic_info;
    }
}

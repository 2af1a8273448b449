/*
 * Lets the user fill in a personal contact card (given name, phone, email, company) while a
 * preview panel mirrors what they type. onCreateView wires up the editors and caps their lengths,
 * then fills both the editors and the preview from the vCard string passed under the "vcard"
 * argument. The "hasCard" argument decides whether the preview panel also animates in. Editor
 * actions and focus changes both call refreshPreview, which copies each field into the preview or
 * falls back to its placeholder. The build button validates name and phone, writes a vCard 4.0
 * string with Ezvcard and posts it on the event bus as a NewVCardEvent.
 */
package com.yf.smart.weloopx.module.device.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.lib.ui.views.TintEditText;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.base.widget.AlphaTextView;
import com.yf.smart.weloopx.module.device.activity.VCardActivity;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.property.FormattedName;
import ezvcard.property.Organization;
import ezvcard.property.StructuredName;

public class BuildVCardFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {
    /**
     * Log tag used by buildVCard2.
     */
    private final String tag = "BuildVCardFragment";

    /**
     * infoLayout is the preview card and editorLayout the input form; playEntryAnimation slides
     * both in.
     */
    private View infoLayout;
    private View editorLayout;
    /**
     * Preview views that mirror the editors; each starts with a placeholder string and gets it
     * back when its editor is empty.
     */
    private TextView nameText, phoneText, emailText, companyText;

    /**
     * The editors are the single source for both the preview and the vCard that buildVCard2
     * writes.
     */
    private TintEditText firstNameEdit,phoneEdit,companyEdit,emailEdit;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_build_vcard, container, false);

        TextView tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.personal_vcard);

        AlphaImageView btnLeft = (AlphaImageView) contentView.findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);
        btnLeft.setImageResource(R.drawable.back_black);
        btnLeft.setVisibility(View.VISIBLE);

        AlphaTextView tvRight = (AlphaTextView) contentView.findViewById(R.id.tvRight);
        tvRight.setText(R.string.synchronize_quick_code);
        tvRight.setVisibility(View.VISIBLE);

        infoLayout = contentView.findViewById(R.id.rlInfo);
        editorLayout = contentView.findViewById(R.id.rlEditor);

        firstNameEdit= (TintEditText) contentView.findViewById(R.id.et_first_name);
        phoneEdit= (TintEditText) contentView.findViewById(R.id.et_phone);
        companyEdit= (TintEditText) contentView.findViewById(R.id.et_company);
        emailEdit= (TintEditText) contentView.findViewById(R.id.et_email);

        firstNameEdit.setOnEditorActionListener(this);
        phoneEdit.setOnEditorActionListener(this);
        companyEdit.setOnEditorActionListener(this);
        emailEdit.setOnEditorActionListener(this);

        firstNameEdit.setOnFocusChangeListener(this);
        phoneEdit.setOnFocusChangeListener(this);
        companyEdit.setOnFocusChangeListener(this);
        emailEdit.setOnFocusChangeListener(this);

        nameText = (TextView) contentView.findViewById(R.id.text_card_name);
        // The phone, email and company rows each hold a child with the shared id text_content, so
        // each row is looked up first to reach the right child.
        phoneText = (TextView) contentView.findViewById(R.id.text_card_phone).findViewById(R.id.text_content);
        emailText = (TextView) contentView.findViewById(R.id.text_card_email).findViewById(R.id.text_content);
        companyText = (TextView) contentView.findViewById(R.id.text_card_company).findViewById(R.id.text_content);
        // Caps the preview width: 8 ems for the name, 10 for email and company; the phone view
        // keeps its layout width.
        nameText.setMaxEms(8);
        emailText.setMaxEms(10);
        companyText.setMaxEms(10);

        nameText.setText(R.string.v_card_name);
        phoneText.setText(R.string.v_card_phone);
        emailText.setText(R.string.v_card_email);
        companyText.setText(R.string.v_card_company);

        // These replace any filters set in the layout: 14 characters for the name, 13 for the
        // phone, 30 for email and company. They are set before the pre-fill below, so stored
        // values longer than this are cut in the editors, while the preview views get the full
        // value.
        firstNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        emailEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        companyEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});


        //填充成上一次的数据
        String vcardString = getArguments().getString("vcard");
        // hasCard is used only to choose the entry animation.
        boolean hasCard = getArguments().getBoolean("hasCard");

        if (!TextUtils.isEmpty(vcardString)) {
            // Only the first card in the string is read. Each field below is copied only when it
            // is present and non-empty; otherwise the editor stays empty and the preview keeps its
            // placeholder.
            VCard vcard = Ezvcard.parse(vcardString).first();
           if (vcard.getStructuredName()!=null){
                // Only the given-name part is restored, matching buildVCard2, which writes only a
                // given name.
                String name=vcard.getStructuredName().getGiven();
                if (!TextUtils.isEmpty(name)){
                 firstNameEdit.setText(name);
                 nameText.setText(name);
                }
            }
            Organization organization=vcard.getOrganization();
            // Only the first organization value is used; for example, ORG:Acme;Sales gives "Acme".
            if (organization!=null&&organization.getValues()!=null&&organization.getValues().size()>0&&!TextUtils.isEmpty(organization.getValues().get(0))) {
                companyEdit.setText(organization.getValues().get(0));
                companyText.setText(organization.getValues().get(0));
            }

            if (vcard.getEmails()!=null&&vcard.getEmails().size()>0&&!TextUtils.isEmpty(vcard.getEmails().get(0).getValue())) {
                emailEdit.setText(vcard.getEmails().get(0).getValue());
                emailText.setText(vcard.getEmails().get(0).getValue());
            }

            // Only the first telephone entry is used, and only through its text form; an entry
            // whose getText() is null or empty is skipped.
            if (vcard.getTelephoneNumbers()!=null&&vcard.getTelephoneNumbers().size()>0&&!TextUtils.isEmpty(vcard.getTelephoneNumbers().get(0).getText())) {
                phoneEdit.setText(vcard.getTelephoneNumbers().get(0).getText());
                phoneText.setText(vcard.getTelephoneNumbers().get(0).getText());
            }
        }


        contentView.findViewById(R.id.btn_build).setOnClickListener(this);

        // Runs after infoLayout and editorLayout are found, since it animates both.
        playEntryAnimation(hasCard);

        return contentView;
    }

    /**
     * Checks the name first and then the phone; the first empty one gets focus and the method
     * returns false. Email and company may be empty, and a value of only spaces passes.
     */
    private boolean validateInput() {
        if (firstNameEdit.getText().length() == 0) {
            firstNameEdit.requestFocus();
            return false;
        }

        if (phoneEdit.getText().length() == 0) {
            phoneEdit.requestFocus();
            return false;
        }
        return true;
    }



    /**
     * Assembles the card from the current editor text and posts it. Nothing is posted when
     * validation fails, and the fragment stays open after posting.
     */
    private void buildVCard2() {
        Logger.info(tag,"执行 buildVCard() ");
        VCard vcard = new VCard();
        // The VCard created above is simply discarded on this early return.
        if (!validateInput()) {
            return;
        }
        StructuredName structuredName = new StructuredName();
        structuredName.setGiven(firstNameEdit.getText().toString());
        // The CHARSET=utf-8 parameter goes on the structured name, formatted name and
        // organization, but not on the phone or email.
        structuredName.addParameter("CHARSET","utf-8");
        vcard.setStructuredName(structuredName);

        // The formatted name (FN) repeats the given name, so a card with "Ann" carries N with
        // given "Ann" and FN "Ann".
        FormattedName nameEdit = new FormattedName((firstNameEdit.getText().toString()));
        nameEdit.addParameter("CHARSET","utf-8");
        vcard.setFormattedName(nameEdit);

        // Always added, because validateInput has already required a non-empty phone.
        vcard.addTelephoneNumber(phoneEdit.getText().toString());

        if (emailEdit.getText().length() > 0) {
            vcard.addEmail(emailEdit.getText().toString());
        }

        if (companyEdit.getText().length() > 0) {
            String company = companyEdit.getText().toString();
            Organization organization = new Organization();
            organization.getValues().add(company);
            organization.addParameter("CHARSET","utf-8");
            vcard.setOrganization(organization);
        }

        // Writes vCard 4.0; prodId(false) leaves out the PRODID line.
        String vcardString = Ezvcard.write(vcard).version(VCardVersion.V4_0).prodId(false).go();
        Logger.debug(tag,"vcard: \n" + vcardString);

        // The card reaches other components only through this bus event.
        BusProvider.getBus().post(new VCardActivity.NewVCardEvent(vcardString,false));
    }


    /**
     * The editor form always slides up and fades in. The preview card slides down only when
     * hasExistCard is false, so an existing card appears without motion.
     */
    private void playEntryAnimation(boolean hasExistCard) {
        if (!hasExistCard) {
            AnimationSet infoAnimSet = new AnimationSet(true);

            infoAnimSet.addAnimation(createSlideDownAnimation(400));
            infoAnimSet.addAnimation(createFadeInAnimation(400));

            infoLayout.startAnimation(infoAnimSet);
        }

        AnimationSet editorAnimSet = new AnimationSet(true);

        // Both sets last 400 ms, so the two panels arrive together.
        editorAnimSet.addAnimation(createSlideUpAnimation(400));
        editorAnimSet.addAnimation(createFadeInAnimation(400));

        editorLayout.startAnimation(editorAnimSet);
    }

    @Override
    public void onClick(View v) {
        // Only the back button and the build button are handled; any other view id is ignored.
        switch (v.getId()) {
            case R.id.btnLeft:
                getActivity().finish();
                break;

            case R.id.btn_build:
                // build vcard text.
                buildVCard2();
                break;
        }
    }

    /**
     * Rebuilds all four preview fields from the editors at once, so it can be called from any
     * editor or event.
     */
    private void refreshPreview() {
        nameText.setText(TextUtils.isEmpty(firstNameEdit.getText().toString())? getText(R.string.v_card_name) : firstNameEdit.getText().toString());
        phoneText.setText(TextUtils.isEmpty(phoneEdit.getText().toString())? getText(R.string.v_card_phone) : phoneEdit.getText().toString());
        emailText.setText(TextUtils.isEmpty(emailEdit.getText().toString())? getText(R.string.v_card_email) : emailEdit.getText().toString());
        companyText.setText(TextUtils.isEmpty(companyEdit.getText().toString()) ? getText(R.string.v_card_company) : companyEdit.getText().toString());
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only these four IME actions refresh the preview; any other action leaves it unchanged.
        switch (actionId) {
            case EditorInfo.IME_ACTION_NONE:
            case EditorInfo.IME_ACTION_GO:
            case EditorInfo.IME_ACTION_NEXT:
            case EditorInfo.IME_ACTION_DONE:
                refreshPreview();
                break;
        }
        // Returning false lets the editor still run its default handling, such as moving focus on
        // NEXT.
        return false;


    }

    /**
     * Starts one full view height below the final position (Y fraction 1.0) and ends in place,
     * slowing as it arrives.
     */
    private TranslateAnimation createSlideUpAnimation(long duration) {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,0.0f);
        translateAnimation.setDuration(duration);
        translateAnimation.setInterpolator(new DecelerateInterpolator());

        return translateAnimation;
    }

    /**
     * The mirror of createSlideUpAnimation: starts one view height above (Y fraction -1.0).
     */
    private TranslateAnimation createSlideDownAnimation(long duration) {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF,0.0f);
        translateAnimation.setDuration(duration);
        translateAnimation.setInterpolator(new DecelerateInterpolator());

        return translateAnimation;
    }

    private AlphaAnimation createFadeInAnimation(long duration) {
        // Starts at alpha 0.1 rather than 0, so the view is faintly visible from the first frame.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(duration);

        return alphaAnimation;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs both when a field gains focus and when it loses it, so leaving a field updates the
        // preview even without an editor action.
        refreshPreview();
    }


}

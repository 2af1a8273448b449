/*
 * Entry screen for a personal vCard. The back button finishes the activity, and import posts
 * ToOtherVCardEvent. Creating a new card builds an almost empty vCard 4.0 with a blank given name,
 * a blank formatted name and one blank phone number. That card is serialized to text and posted as
 * a NewVCardEvent for the host screen to handle.
 */
package com.yf.smart.weloopx.module.device.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yf.lib.bus.BusProvider;
import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.device.activity.VCardActivity;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.property.FormattedName;
import ezvcard.property.StructuredName;

public class NewVCardFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Log tag used for the lifecycle and click messages.
     */
    private final String tag = "NewVCardFragment";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.info(tag, "onCreate()  ");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ft_new_vcard, container, false);

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.personal_vcard);

        AlphaImageView btnLeft = (AlphaImageView) view.findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);
        btnLeft.setImageResource(R.drawable.back_black);
        btnLeft.setVisibility(View.VISIBLE);

        view.findViewById(R.id.btn_new).setOnClickListener(this);

        view.findViewById(R.id.btn_import).setOnClickListener(this);


        return view;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                getActivity().finish();
                break;
            case R.id.btn_new: {
                Logger.info(tag, "点击创建新名片 ");
                createNewCard();
                break;
            }
            case R.id.btn_import: {
                BusProvider.getBus().post(new VCardActivity.ToOtherVCardEvent());
                break;
            }
        }
    }

    private void createNewCard(){
        VCard vCard1 = new VCard();

        StructuredName structuredName = new StructuredName();
        structuredName.setGiven("");
        // Both name properties carry a CHARSET parameter of utf-8 in the written card.
        structuredName.addParameter("CHARSET", "utf-8");
        vCard1.setStructuredName(structuredName);

        FormattedName formattedName1 = new FormattedName("");
        formattedName1.addParameter("CHARSET", "utf-8");
        vCard1.setFormattedName(formattedName1);

        // Adds one empty telephone entry so the skeleton card already has a phone field to fill
        // in.
        vCard1.addTelephoneNumber("");

        // Writes the card as vCard 4.0, and prodId(false) leaves out the PRODID property.
        String vCardContent = Ezvcard.write(vCard1).version(VCardVersion.V4_0).prodId(false).go();

        Logger.info(tag, "buildVCard() card content  = " + vCardContent);

        // The event is posted only when text was produced. It carries the text and the flags false
        // and true, whose meaning lies with NewVCardEvent.
        if (!TextUtils.isEmpty(vCardContent)&&!"null".endsWith(vCardContent)) {
            BusProvider.getBus().post(new VCardActivity.NewVCardEvent(vCardContent, false,true));
        }
    }

}

/*
 * Maps an anaerobic action type code to a localized label filled with a count, and to a matching
 * drawable. Two parallel switches must stay in step: codes 1 to 5 select chest, back, shoulder,
 * abdomen and leg, and every other value falls back to arm.
 */
package com.yf.smart.weloopx.module.sport.anaerobic;

import android.content.Context;
import android.support.annotation.DrawableRes;

import com.yf.smart.weloopx.R;

public final class AnaerobicActions
{

    /**
     * Looks up the string resource for the type and passes count to String.format as its decimal
     * text. For example, type 3 with count 12 gives the shoulder string with "12" filled in.
     * Unknown types, including 0 and negatives, give the arm text.
     */
    public static String getActionText(Context context,int actionType, int count){
        String actionResource;
        switch (actionType)
        {
            case 1:
                actionResource = context.getResources().getString(R.string.anaerobic_action_chest);
                break;
            case 2:
                actionResource = context.getResources().getString(R.string.anaerobic_action_back);
                break;
            case 3:
                actionResource = context.getResources().getString(R.string.anaerobic_action_shoulder);
                break;
            case 4:
                actionResource = context.getResources().getString(R.string.anaerobic_action_abdomen);
                break;
            case 5:
                actionResource = context.getResources().getString(R.string.anaerobic_action_leg);
                break;
            default:
                actionResource = context.getResources().getString(R.string.anaerobic_action_arm);
                break;
        }
        return String.format(actionResource, String.valueOf(count));
    }

    /**
     * Uses the same type codes as getActionText and the same arm fallback, so the icon and the
     * text agree for any input.
     */
    @DrawableRes
    public static int getActionIcon(int actionType){
        @DrawableRes int actionResource;
        switch (actionType)
        {
            case 1:
                actionResource = R.drawable.anaerobic_action_chest;
                break;
            case 2:
                actionResource = R.drawable.anaerobic_action_back;
                break;
            case 3:
                actionResource = R.drawable.anaerobic_action_shoulder;
                break;
            case 4:
                actionResource = R.drawable.anaerobic_action_abdomen;
                break;
            case 5:
                actionResource = R.drawable.anaerobic_action_leg;
                break;
            default:
                actionResource = R.drawable.anaerobic_action_arm;
                break;
        }
        return actionResource;
    }
}

/*
 * Shows a single hint line: a default cut message, which the creating arguments can override and
 * showHint later swaps for one of four cut-mode hints.
 */
package com.km.cutpaste.cutfragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cutphotoeditor.cutpaste.util.R;

public class InstructionFragment extends Fragment {
    private View rootView;
    private TextView hintText;

    private LinearLayout instructionLayout;

    public static InstructionFragment newInstance() {
        return new InstructionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fragment_instruction, container, false);
        instructionLayout = (LinearLayout) rootView.findViewById(R.id.instruction);
        hintText = (TextView) rootView.findViewById(R.id.textViewActivityStickerInfoSticker);


        //Initial instruction msg for every screen
        String msgForInstruction = getString(R.string.label_screen_1_cut_message);
        // Any arguments bundle replaces the default with its msgForInstruction entry, even when
        // that entry is absent.
        if (getArguments() != null) {
            msgForInstruction = getArguments().getString("msgForInstruction");
        }
        hintText.setText(msgForInstruction);

        return rootView;
    }

    /**
     * Needs onCreateView to have run, since hintText is assigned there. States 0 to 3 pick the
     * smart, straight, circle and rectangle hints; any other value leaves the text as it is.
     */
    public void showHint(int msgState) {
        switch (msgState) {
            case 0:
                hintText.setText(getString(R.string.hint_text_smart_cut));
                break;
            case 1:
                hintText.setText(getString(R.string.hint_text_straight_cut));
                break;
            case 2:
                hintText.setText(getString(R.string.hint_text_circle_cut));
                break;
            case 3:
                hintText.setText(getString(R.string.hint_text_rectangle_cut));
                break;
            default:
                break;

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

}

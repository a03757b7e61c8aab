/*
 * Binds the text translation fragment layout to typed fields beneath a ScrollView root: three
 * MaterialCardView items, a MaterialButton, a TextInputEditText, a progress bar, two spinners and
 * a result TextView. The inflate methods build the view tree from fragment_text_translate and
 * route it to bind, which verifies the nine children in declaration order. If all exist, bind
 * returns a binding whose final fields keep those views. Otherwise it throws a
 * NullPointerException carrying the resource name of the first absent one. Id names such as
 * progress_bar and spinner_target_lang also appear in the other screen bindings, and each is
 * resolved only within the root passed to bind.
 */
package com.taldezo.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.taldezo.ai.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

public final class FragmentTextTranslateBinding implements ViewBinding {
    /**
     * Exposed via getRoot; it is the root passed to bind, cast to ScrollView.
     */
    private final ScrollView rootView;

    public final MaterialCardView bannerCamera;

    public final MaterialCardView bannerDocument;

    public final MaterialCardView bannerImage;

    public final MaterialButton btnTranslate;

    public final TextInputEditText etInputText;

    public final ProgressBar progressBar;

    public final Spinner spinnerSourceLang;

    public final Spinner spinnerTargetLang;

    public final TextView tvResult;

    /**
     * Reached only from bind after every lookup succeeded, so none of the fields is null.
     */
    private FragmentTextTranslateBinding(ScrollView rootView, MaterialCardView bannerCamera,
            MaterialCardView bannerDocument, MaterialCardView bannerImage,
            MaterialButton btnTranslate, TextInputEditText etInputText, ProgressBar progressBar,
            Spinner spinnerSourceLang, Spinner spinnerTargetLang, TextView tvResult) {
        this.rootView = rootView;
        this.bannerCamera = bannerCamera;
        this.bannerDocument = bannerDocument;
        this.bannerImage = bannerImage;
        this.btnTranslate = btnTranslate;
        this.etInputText = etInputText;
        this.progressBar = progressBar;
        this.spinnerSourceLang = spinnerSourceLang;
        this.spinnerTargetLang = spinnerTargetLang;
        this.tvResult = tvResult;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentTextTranslateBinding inflate(@NonNull LayoutInflater inflater) {
        // Produces a root that is neither attached nor given layout params from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentTextTranslateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // inflate is told not to attach, so it returns the layout root rather than the parent. The
        // parent, when present, lets the root receive matching layout params.
        View root = inflater.inflate(R.layout.fragment_text_translate, parent, false);
        // Requires a non-null parent, since addView is called on it without a check.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentTextTranslateBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // The id variable is updated before every lookup, so a break carries the failing id out of
        // the block. With banner_image and tv_result both missing, the exception names
        // banner_image because it is checked first.
        missingId: {
            id = R.id.banner_camera;
            MaterialCardView bannerCamera = ViewBindings.findChildViewById(rootView, id);
            if (bannerCamera == null) {
                break missingId;
            }

            id = R.id.banner_document;
            MaterialCardView bannerDocument = ViewBindings.findChildViewById(rootView, id);
            if (bannerDocument == null) {
                break missingId;
            }

            id = R.id.banner_image;
            MaterialCardView bannerImage = ViewBindings.findChildViewById(rootView, id);
            if (bannerImage == null) {
                break missingId;
            }

            id = R.id.btn_translate;
            MaterialButton btnTranslate = ViewBindings.findChildViewById(rootView, id);
            if (btnTranslate == null) {
                break missingId;
            }

            id = R.id.et_input_text;
            TextInputEditText etInputText = ViewBindings.findChildViewById(rootView, id);
            if (etInputText == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.spinner_source_lang;
            Spinner spinnerSourceLang = ViewBindings.findChildViewById(rootView, id);
            if (spinnerSourceLang == null) {
                break missingId;
            }

            id = R.id.spinner_target_lang;
            Spinner spinnerTargetLang = ViewBindings.findChildViewById(rootView, id);
            if (spinnerTargetLang == null) {
                break missingId;
            }

            id = R.id.tv_result;
            TextView tvResult = ViewBindings.findChildViewById(rootView, id);
            if (tvResult == null) {
                break missingId;
            }

            // A root of any type other than ScrollView makes this cast throw ClassCastException.
            return new FragmentTextTranslateBinding((ScrollView) rootView, bannerCamera,
                    bannerDocument, bannerImage, btnTranslate, etInputText, progressBar,
                    spinnerSourceLang, spinnerTargetLang, tvResult);
        }
        // Converts the numeric id into its full resource name (package, type and entry) for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

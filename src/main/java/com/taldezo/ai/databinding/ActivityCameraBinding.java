/*
 * Binds the views of the camera screen layout, whose root is a ScrollView, to typed public fields
 * so callers reach them without their own id lookups. A caller gets an instance from one of the
 * inflate methods, which build the view tree and hand it to bind, or calls bind directly on a tree
 * it already has. bind looks up nine required children by id in a fixed order. It either
 * constructs the binding or throws naming the first id not found. The fields are final, so each
 * instance keeps the views it was built with.
 */
package com.taldezo.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public final class ActivityCameraBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot; it is the same view that bind received, cast to
     * ScrollView.
     */
    private final ScrollView rootView;

    public final MaterialButton btnSelectFromGallery;

    public final MaterialButton btnTakePhoto;

    public final ImageView imageViewOriginal;

    public final ImageView imageViewResult;

    public final ProgressBar progressBar;

    public final Spinner spinnerSourceLang;

    public final Spinner spinnerTargetLang;

    public final TextView tvResultLabel;

    public final TextView tvScanning;

    /**
     * Private so instances come only from bind, after every child has been checked non-null.
     */
    private ActivityCameraBinding(ScrollView rootView, MaterialButton btnSelectFromGallery,
            MaterialButton btnTakePhoto, ImageView imageViewOriginal, ImageView imageViewResult,
            ProgressBar progressBar, Spinner spinnerSourceLang, Spinner spinnerTargetLang,
            TextView tvResultLabel, TextView tvScanning) {
        this.rootView = rootView;
        this.btnSelectFromGallery = btnSelectFromGallery;
        this.btnTakePhoto = btnTakePhoto;
        this.imageViewOriginal = imageViewOriginal;
        this.imageViewResult = imageViewResult;
        this.progressBar = progressBar;
        this.spinnerSourceLang = spinnerSourceLang;
        this.spinnerTargetLang = spinnerTargetLang;
        this.tvResultLabel = tvResultLabel;
        this.tvScanning = tvScanning;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root gets no layout params from a container and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can produce layout params for the root.
        // Attachment is left false so the inflated root, not the parent, is returned and handed to
        // bind.
        View root = inflater.inflate(R.layout.activity_camera, parent, false);
        // When attachToParent is true the parent must be non-null, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityCameraBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // Each step first stores the id, then looks it up, so on a break id still holds the id
        // that failed. For example, if both progress_bar and tv_scanning are absent, the break
        // happens at progress_bar and only that name is reported.
        missingId: {
            id = R.id.btn_select_from_gallery;
            MaterialButton btnSelectFromGallery = ViewBindings.findChildViewById(rootView, id);
            if (btnSelectFromGallery == null) {
                break missingId;
            }

            id = R.id.btn_take_photo;
            MaterialButton btnTakePhoto = ViewBindings.findChildViewById(rootView, id);
            if (btnTakePhoto == null) {
                break missingId;
            }

            id = R.id.image_view_original;
            ImageView imageViewOriginal = ViewBindings.findChildViewById(rootView, id);
            if (imageViewOriginal == null) {
                break missingId;
            }

            id = R.id.image_view_result;
            ImageView imageViewResult = ViewBindings.findChildViewById(rootView, id);
            if (imageViewResult == null) {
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

            id = R.id.tv_result_label;
            TextView tvResultLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvResultLabel == null) {
                break missingId;
            }

            id = R.id.tv_scanning;
            TextView tvScanning = ViewBindings.findChildViewById(rootView, id);
            if (tvScanning == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout root is not a ScrollView.
            return new ActivityCameraBinding((ScrollView) rootView, btnSelectFromGallery,
                    btnTakePhoto, imageViewOriginal, imageViewResult, progressBar, spinnerSourceLang,
                    spinnerTargetLang, tvResultLabel, tvScanning);
        }
        // getResourceName turns the numeric id into its full resource name (package, type and
        // entry) so the message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

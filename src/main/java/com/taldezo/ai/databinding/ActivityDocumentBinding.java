/*
 * Binds the document screen layout to typed fields under a ScrollView root: a MaterialButton, two
 * LinearLayout sections, a progress bar, a target-language spinner, three text views and a
 * WebView. inflate builds the tree from the activity_document layout and passes it to bind; bind
 * can also be called alone on an existing tree. bind checks the nine children in a fixed order. It
 * either returns a binding holding all of them or throws a NullPointerException naming the first
 * one it could not find. Fields are final and set once in the private constructor.
 */
package com.taldezo.ai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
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

public final class ActivityDocumentBinding implements ViewBinding {
    /**
     * Returned by getRoot; holds the same object that was passed to bind.
     */
    private final ScrollView rootView;

    public final MaterialButton btnUploadDocument;

    public final LinearLayout llDocumentInfo;

    public final LinearLayout llLoading;

    public final ProgressBar progressBar;

    public final Spinner spinnerTargetLang;

    public final TextView tvDocumentName;

    public final TextView tvLoading;

    public final TextView tvResultLabel;

    public final WebView webView;

    /**
     * Only bind calls this, so every field is non-null once an instance exists.
     */
    private ActivityDocumentBinding(ScrollView rootView, MaterialButton btnUploadDocument,
            LinearLayout llDocumentInfo, LinearLayout llLoading, ProgressBar progressBar,
            Spinner spinnerTargetLang, TextView tvDocumentName, TextView tvLoading,
            TextView tvResultLabel, WebView webView) {
        this.rootView = rootView;
        this.btnUploadDocument = btnUploadDocument;
        this.llDocumentInfo = llDocumentInfo;
        this.llLoading = llLoading;
        this.progressBar = progressBar;
        this.spinnerTargetLang = spinnerTargetLang;
        this.tvDocumentName = tvDocumentName;
        this.tvLoading = tvLoading;
        this.tvResultLabel = tvResultLabel;
        this.webView = webView;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDocumentBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut for a detached root: with no parent, nothing is attached and no parent layout
        // params are applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDocumentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false even when attaching, so inflate returns the inflated root itself.
        // The parent is still given so the root's layout params are built for that container.
        View root = inflater.inflate(R.layout.activity_document, parent, false);
        // A true flag with a null parent throws on the addView call.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDocumentBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // Because id is assigned before each lookup, it names the view that caused the break. If
        // ll_loading and web_view were both missing, the message would name ll_loading.
        missingId: {
            id = R.id.btn_upload_document;
            MaterialButton btnUploadDocument = ViewBindings.findChildViewById(rootView, id);
            if (btnUploadDocument == null) {
                break missingId;
            }

            id = R.id.ll_document_info;
            LinearLayout llDocumentInfo = ViewBindings.findChildViewById(rootView, id);
            if (llDocumentInfo == null) {
                break missingId;
            }

            id = R.id.ll_loading;
            LinearLayout llLoading = ViewBindings.findChildViewById(rootView, id);
            if (llLoading == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.spinner_target_lang;
            Spinner spinnerTargetLang = ViewBindings.findChildViewById(rootView, id);
            if (spinnerTargetLang == null) {
                break missingId;
            }

            id = R.id.tv_document_name;
            TextView tvDocumentName = ViewBindings.findChildViewById(rootView, id);
            if (tvDocumentName == null) {
                break missingId;
            }

            id = R.id.tv_loading;
            TextView tvLoading = ViewBindings.findChildViewById(rootView, id);
            if (tvLoading == null) {
                break missingId;
            }

            id = R.id.tv_result_label;
            TextView tvResultLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvResultLabel == null) {
                break missingId;
            }

            id = R.id.web_view;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            // Casting the root fails with ClassCastException when the layout's top view is not a
            // ScrollView.
            return new ActivityDocumentBinding((ScrollView) rootView, btnUploadDocument, llDocumentInfo,
                    llLoading, progressBar, spinnerTargetLang, tvDocumentName, tvLoading, tvResultLabel,
                    webView);
        }
        // Reached only through a break, so id is the first missing one.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

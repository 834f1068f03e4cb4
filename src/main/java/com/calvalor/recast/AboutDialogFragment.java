package com.calvalor.recast;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calvalor.recast.data.weather.LicenseRequest;
import com.calvalor.recast.services.LicenseChecker;
import com.calvalor.recast.support.AppUtils;
import com.calvalor.recast.support.FeatureFlags;

import java.util.ArrayList;

/**
 * About dialog: the version (with the licence label when licensed) and the upgrade or rate link and the help link.
 */
public class AboutDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {
    AlertDialog alertDialog;
    private final Handler handler = new Handler();
    private final ArrayList itemUrls = new ArrayList();

    public static AboutDialogFragment newInstance() {
        return new AboutDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null)
            getDialog().setTitle(R.string.menuAbout);
        return inflater.inflate(R.layout.about, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        checkLicense();
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        super.onDestroyView();
    }

    final void checkLicense() {
        showProgress(true);
        Context context = getActivity();
        FeatureFlags featureflags = new FeatureFlags(context, new LicenseRequest(AppUtils.key, context.getPackageName(), AppUtils.getAndroidId(context)));
        LicenseChecker licensechecker = new LicenseChecker(context, featureflags, "MIIBIjANBgkqhkiG9w0FKBPCZUGTEC0GKLAGAzVHQHBSa+Gx4jPTldCP8BtODiyvS1uKWUCPrmorPmLnIZr3dWtOUSkb8wcPydOnAk3VwRjPbH27kHzf0MeoqlB7r/iyGNYNQa0vKHxpsgaxlOWez5tjlkTbLP9ELjxZmmgP8gR29x2E49LYrW030OnHtNS3SlBLmnVZidfRuskRTmnRtfUNvNJ24JLOc1iLJKLsaoRYllpXJmP46NGY3rdzUIVoj8kLNx31K0l7vqRG4LvH3xjTAlXrmROlNNpQlUdnHkwSLZXJ3hGOpmRo5YcCeZwvkcxBGtiuSiA9GAXWxr9a4Jcdunm+ajFij7On/pHEY3zZcb/Of20V4ULFJjiT2DVADKPWVUFL");
        licensechecker.check(new AboutLicenseCallback(this, (byte) 0));
    }

    /** Called from the licence check's thread; the version and the links are shown on the main thread. */
    final void postProgressState(boolean showErrorDialog) {
        handler.post(new AboutVersionUpdater(this, showErrorDialog));
    }

    final void postMessage(String message) {
        handler.post(new AboutMessageDialog(this, message));
    }

    final void showProgress(boolean show) {
        View view = getView();
        if (view != null) {
            int visibility = show ? View.VISIBLE : View.GONE;
            view.findViewById(R.id.progressArea).setVisibility(visibility);
            view.findViewById(R.id.progress_bar).setVisibility(visibility);
        }
    }

    final void buildMenuItems() {
        ArrayList titles = new ArrayList();
        itemUrls.clear();
        if (FeatureFlags.isFullVersion()) {
            titles.add(getString(R.string.promoTitleRate));
            itemUrls.add(getString(R.string.promoValueRate));
        } else {
            titles.add(getString(R.string.promoTitleUpgrade));
            itemUrls.add(getString(R.string.promoValueUpgrade));
        }
        titles.add(getString(R.string.promoTitleHelp));
        itemUrls.add(getString(R.string.promoValueHelp));
        ListView list = (ListView) getView().findViewById(R.id.aboutItems);
        list.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        AppUtils.openUrl(getActivity(), (String) itemUrls.get(position));
    }
}

/*
 * A tap on a main-screen entry starts CommonActivity through the clicked view's own context, so
 * one listener instance can be set on all five entry views.
 */
package com.pelvenix.xposedstore;

import android.view.View;

/**
 * Maps each main-screen entry view to a CommonActivity mode. Other view ids do nothing.
 */
class MainEntryClickListener implements View.OnClickListener {

    final MainActivity activity;

    MainEntryClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Dispatch goes by view id alone: for example, a tap on main_ranking_txt starts the
        // ACT_RANKING mode, and every case breaks right after its start call, so at most one
        // screen opens per tap.
        switch (v.getId()) {
            case R.id.main_hot_list_show_all_tv:
                CommonActivity.startForType(v.getContext(), CommonActivity.ActType.ACT_HOT_LSIT);
                break;
            case R.id.main_category_txt:
                CommonActivity.startForType(v.getContext(), CommonActivity.ActType.ACT_CATEGORY);
                break;
            case R.id.main_new_app_txt:
                CommonActivity.startForType(v.getContext(), CommonActivity.ActType.ACT_NEW_APP_LSIT);
                break;
            case R.id.main_ranking_txt:
                CommonActivity.startForType(v.getContext(), CommonActivity.ActType.ACT_RANKING);
                break;
            case R.id.main_topic_txt:
                CommonActivity.startForType(v.getContext(), CommonActivity.ActType.ACT_TOPIC);
                break;
            default:
                break;
        }
    }
}

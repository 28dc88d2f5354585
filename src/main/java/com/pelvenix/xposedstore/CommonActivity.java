/*
 * Hosts one list screen, chosen by the ActType in the intent. onCreate picks a title and a
 * fragment for that type and places the fragment in the container view. The three start methods
 * write the type, and for the two detail types also the category or topic, under the keys onCreate
 * reads. The header admin icon is refreshed on resume and whenever a download changes. The title
 * text also serves as the analytics page name.
 */
package com.pelvenix.xposedstore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelvenix.xposedstore.fragment.AppListFragment;
import com.pelvenix.xposedstore.fragment.BaseFragment;
import com.pelvenix.xposedstore.fragment.CategoryFragment;
import com.pelvenix.xposedstore.fragment.RankingFragment;
import com.pelvenix.xposedstore.fragment.TopicFragment;
import com.pelvenix.xposedstore.model.CategoryModel;
import com.pelvenix.xposedstore.model.TopicModel;
import com.pelvenix.xposedstore.util.AppDatabase;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_app_list)
public class CommonActivity extends BaseActivity {

    /**
     * Passed through the intent as a Serializable extra. Each constant that onCreate handles maps
     * to one title and one fragment.
     */
    public enum ActType {
        /** 最新列表 **/
        ACT_NEW_APP_LSIT,
        /** 热门列表 **/
        ACT_HOT_LSIT,
        /** 专题列表 **/
        ACT_TOPIC,
        /** 榜单 **/
        ACT_RANKING,
        /** 分类列表 **/
        ACT_CATEGORY,
        /** 专题列表详情 **/
        ACT_TOPIC_DETAIL,
        /** 分类列表详情 **/
        ACT_CATEGORY_DETAIL,
        /** 管理**/
        ACT_MANAGEEMENT
    }

    private ActType actType;

    @ViewInject(R.id.header_title_txt)
    private TextView titleText;

    @ViewInject(R.id.header_admin_iv)
    private ImageView adminIcon;

    /**
     * Chooses the light icon when any of three checks holds: a new version, cached apps, visible
     * apps. They are checked in that order and checking stops at the first true one. E.g. no new
     * version and no cached apps but some visible apps gives the light icon, and all three false
     * gives the regular icon.
     */
    private void updateAdminIcon() {
        // 和管理按钮同步状态
        boolean hasNewVersion = AppDatabase.hasNewVersion(this);
        boolean useLightIcon;
        if (!hasNewVersion) {
            useLightIcon = AppDatabase.hasCachedApps();
        } else {
            useLightIcon = hasNewVersion;
        }
        if (!useLightIcon) {
            useLightIcon = AppDatabase.hasVisibleApps();
        } else {
            useLightIcon = true;
        }

        if (useLightIcon) {
            this.adminIcon.setImageResource(R.drawable.btn_administration_light_selector);
        } else {
            this.adminIcon.setImageResource(R.drawable.btn_header_administration_selector);
        }
    }

    public static void startForType(Context ctx, ActType type) {
        Intent i = new Intent(ctx, CommonActivity.class);
        i.putExtra("act_key_type", type);
        ctx.startActivity(i);
    }

    /**
     * The detail types need their model extra, because onCreate uses it without a null check.
     */
    public static void startForCategory(Context ctx, CategoryModel cate) {
        Intent i = new Intent(ctx, CommonActivity.class);
        i.putExtra("act_key_cate", cate);
        i.putExtra("act_key_type", ActType.ACT_CATEGORY_DETAIL);
        ctx.startActivity(i);
    }

    public static void startForTopic(Context ctx, TopicModel topic) {
        Intent i = new Intent(ctx, CommonActivity.class);
        i.putExtra("act_key_topic", topic);
        i.putExtra("act_key_type", ActType.ACT_TOPIC_DETAIL);
        ctx.startActivity(i);
    }

    @Event(R.id.header_admin_iv)
    private void onAdminClick(View v) {
        ManagementActivity.start(this);
    }

    @Event(R.id.return_btn)
    private void onReturnClick(View v) {
        this.finish();
    }

    @Event(R.id.header_search_iv)
    private void onSearchBtnClick(View v) {
        SearchActivity.start(this);
    }

    @Override
    public void onPackageEvent(String action, String pkgName) {
    }

    @Override
    public void onDownloadChanged(String pkgName, String action) {
        // 和管理按钮同步状态
        this.updateAdminIcon();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = this.getIntent().getExtras();
        this.actType = (ActType) this.getIntent().getExtras()
                .get("act_key_type");
        // Topic, category or neither is present, depending on which start method was used. Each is
        // read only in its own detail case.
        TopicModel topic = (TopicModel) b.get("act_key_topic");
        CategoryModel cate = (CategoryModel) b.get("act_key_cate");

        BaseFragment fragment = null;
        switch (this.actType) {
        case ACT_CATEGORY: // 应用分类界面
            this.titleText.setText(R.string.category);
            fragment = CategoryFragment.newInstance();
            break;
        case ACT_HOT_LSIT: // 热门应用界面
            this.titleText.setText(R.string.show_all);
            fragment = AppListFragment
                    .newInstance(AppListFragment.AppListType.FRG_HOT_LIST);
            break;
        case ACT_NEW_APP_LSIT: // 新应用推荐
            this.titleText.setText(R.string.new_app);
            fragment = AppListFragment
                    .newInstance(AppListFragment.AppListType.FRG_NEW_APP_LSIT);
            break;
        case ACT_RANKING: // 榜单的应用列表
            this.titleText.setText(R.string.ranking);
            fragment = RankingFragment.newInstance();
            break;
        case ACT_TOPIC: // 应用专题界面
            this.titleText.setText(R.string.topic);
            fragment = TopicFragment.newInstance();
            break;
        case ACT_CATEGORY_DETAIL:
            // The title joins the section name and the item name with a bullet: the category
            // string, then " • ", then the category's name.
            this.titleText.setText(this.getString(R.string.category) + " \u2022 " + cate.getName());
            fragment = AppListFragment.newInstance(
                    AppListFragment.AppListType.FRG_CATE_DETAIL,
                    cate.getCategId());
            break;
        case ACT_TOPIC_DETAIL:
            this.titleText.setText(this.getString(R.string.topic) + " \u2022 " + topic.getName());
            fragment = AppListFragment.newInstance(
                    AppListFragment.AppListType.FRG_TOPIC_DETAIL,
                    topic.getTopicId());
            break;
        default:
            break;
        }
        // replace swaps out any fragment already in the container.
        this.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment).commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The title set in onCreate serves as the page name, so each list type is reported
        // separately. onResume starts the page with the same text.
        MobclickAgent.onPageEnd(this.titleText.getText().toString());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The icon is refreshed on every resume as well as in onDownloadChanged, so it reflects
        // the current state whenever the screen returns.
        this.updateAdminIcon();
        MobclickAgent.onPageStart(this.titleText.getText().toString());
        MobclickAgent.onResume(this);
    }
}

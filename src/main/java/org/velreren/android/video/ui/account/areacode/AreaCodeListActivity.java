/*
 * Shows a selectable list of phone area codes: a fixed set of common regions built from resources,
 * then regions fetched through AccountService sorted by pinyin, with a letter index bar and
 * section decoration. onCreate picks one of two layouts from the "KEY_STYLE" extra, builds views,
 * fills the common regions and then fetches. The fetch ends either in showRegions or in an error
 * layout that retries on tap. A chosen row is returned to the caller by AreaCodeAdapter.
 */
package org.velreren.android.video.ui.account.areacode;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.account.AccountService;
import com.iqiyi.passportsdk.account.RegionListCallback;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.utils.PassportUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.view.ThemeUtil;
import org.velreren.basecore.uiutils.ImmersiveHelper;

public class AreaCodeListActivity extends AccountBaseActivity implements View.OnClickListener {
    /**
     * Paired by index with COUNTRY_PINYIN and the region-name string array, so all three must keep
     * the same order. "1" appears twice, so codes are not unique keys.
     */
    public static final String[] COUNTRY_CODES = {"86", "886", "852", "853", "81", "82", "1", "44", "61", "1"};
    public static final String[] COUNTRY_PINYIN = {"zhongguodalu", "taiwan", "xianggang", "aomen",
            "riben", "hanguo", "meiguo", "yingguo", "aodaliya", "jianada"};

    private RecyclerView recyclerView;
    private AreaCodeAdapter adapter;
    private RegionRepository regionRepository;
    private RelativeLayout errorLayout;
    private RelativeLayout notNetworkLayout;

    private ImageView backButton;

    private List<Region> allRegions;
    private List<Region> commonRegions;

    private List<Region> displayedRegions;
    private LinearLayoutManager layoutManager;
    private SuspensionDecoration decoration;
    private TextView sideBarHint;
    private IndexBar indexBar;

    /**
     * A TreeSet keeps the index letters unique and sorted, which is the order the index bar
     * receives them in.
     */
    private TreeSet<String> indexLetters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 1 uses the lite layout with immersive mode. Any other value, including a missing
        // extra that defaults to 0, uses the other layout.
        int style = PassportUtils.getIntExtra(getIntent(), "KEY_STYLE", 0);
        if (style == 1) {
            ImmersiveHelper.with(this).init();
            setContentView(R.layout.psdk_lite_areacode);
            RelativeLayout liteAreacode = (RelativeLayout) findViewById(R.id.rl_lite_areacode);
            ViewGroup.LayoutParams liteAreacodeLP = liteAreacode.getLayoutParams();
            int videoWidth = getResources().getDisplayMetrics().widthPixels;
            // Sizes the panel to the screen height minus a 16:9 band as wide as the screen. On
            // 1080 by 2160, 1080 * 9 / 16 is 607 in integer math, giving 1553 px.
            liteAreacodeLP.height = getResources().getDisplayMetrics().heightPixels - videoWidth * 9 / 16;
            liteAreacode.setLayoutParams(liteAreacodeLP);
        } else {
            setContentView(R.layout.psdk_overseas_register);
        }
        // initViews must run first because both loaders use the lists and views it creates, and
        // the common regions are filled before the fetch can reach showRegions.
        initViews();
        loadRegionNames();
        loadRegions();
        ThemeUtil.applyTheme(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Repeats the style check so the immersive helper is destroyed only when onCreate
        // initialised it.
        int style = PassportUtils.getIntExtra(getIntent(), "KEY_STYLE", 0);
        if (style == 1) {
            ImmersiveHelper.with(this).destroy();
        }
    }

    private void loadRegions() {
        // Without an available network the fetch is skipped and only the no-network layout is
        // shown.
        if (PassportUtils.getAvailableNetWorkInfo(this) == null) {
            recyclerView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            notNetworkLayout.setVisibility(View.VISIBLE);
        } else {
            showLoginLoadingBar(getString(R.string.psdk_loading_wait));
            RegionListCallback listener = new RegionListCallback() {
                @Override
                public void onSuccess(List<Region> regions) {
                    // A null or empty result counts as failure and shows the retry layout instead
                    // of an empty list.
                    if (regions == null || regions.size() < 1) {
                        showError();
                    } else {
                        AreaCodeListActivity.this.allRegions = regions;
                        showRegions();
                    }
                }

                @Override
                public void onFailed() {
                    showError();
                }
            };
            AccountService.getInstance().fetchRegions(listener);
        }
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        sideBarHint = (TextView) findViewById(R.id.tvSideBarHint);
        indexBar = (IndexBar) findViewById(R.id.indexBar);
        indexBar.setShowHint(true)// 设置是否显示指示器
                .setHintTextView(sideBarHint)
                .setLayoutManager(layoutManager); //设置RecyclerView的LayoutManager

        errorLayout = (RelativeLayout) findViewById(R.id.phone_overseas_register_error_layout);
        backButton = (ImageView) findViewById(R.id.title_back_layout);
        notNetworkLayout = (RelativeLayout) findViewById(R.id.phone_overseas_register_not_network_layout);
        backButton.setOnClickListener(this);
        errorLayout.setOnClickListener(this);
        displayedRegions = new ArrayList<Region>();
        commonRegions = new ArrayList<>();
        indexLetters = new TreeSet<>();
        adapter = new AreaCodeAdapter(this);
        regionRepository = RegionRepository.getInstance();
    }

    private void loadRegionNames() {
        String[] names = getResources().getStringArray(R.array.psdk_phone_register_region_name);
        // Each resource name is paired by index with COUNTRY_CODES and COUNTRY_PINYIN, so the name
        // array must not be longer than those ten entries. Pinyin is upper-cased so its first
        // letter matches the fetched regions' index letters.
        for (int i = 0; i < names.length; i++) {
            Region region = new Region(names[i], COUNTRY_CODES[i], COUNTRY_PINYIN[i].toUpperCase());
            if (!PassportUtils.isEmpty(region.pinyin)) {
                String index = region.pinyin.substring(0, 1);
                indexLetters.add(index);
            }
            commonRegions.add(region);
        }
    }

    private void showRegions() {
        recyclerView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        notNetworkLayout.setVisibility(View.GONE);
        for (Region region : allRegions) {
            // Pinyin is filled before sorting because the comparator reads it. substring(0, 1)
            // needs a non-empty pinyin for every fetched name.
            region.pinyin = regionRepository.getPinyin(region.name).toUpperCase();
            String index = region.pinyin.substring(0, 1);
            indexLetters.add(index);
        }

        dismissLoadingBar();

        // This must run after the letter loop and before commonRegions is copied, because it can
        // replace commonRegions and clear indexLetters.
        moveChinaToTop();

        // Display order is the common regions first, then every fetched region sorted by pinyin.
        // The decoration and index bar receive commonRegions alongside the combined list.
        displayedRegions.addAll(commonRegions);

        Collections.sort(allRegions, new Comparator<Region>() {
            @Override
            public int compare(Region lho, Region rho) {
                return lho.pinyin.compareTo(rho.pinyin);
            }
        });

        displayedRegions.addAll(allRegions);

        decoration = new SuspensionDecoration(this, displayedRegions, commonRegions, R.drawable.psdk_divide);
        recyclerView.addItemDecoration(decoration);

        recyclerView.setAdapter(adapter);

        adapter.setRegions(displayedRegions);
        indexBar.setData(displayedRegions, commonRegions, new ArrayList<>(indexLetters));
        indexBar.invalidate();
    }

    /**
     * Takes the first fetched region with code "86" out of allRegions. If fewer than 16 remain,
     * the common block becomes that single region (or empty if none matched) and indexLetters is
     * emptied, so the index bar gets no letters. Example: 10 fetched including "86" leaves 9, so
     * only that region stays common.
     */
    private void moveChinaToTop() {
        Region china = null;
        for(Region region : allRegions) {
            if("86".equals(region.code)) {
                china = region;
                break;
            }
        }

        if(china != null) {
            allRegions.remove(china);
        }

        if(allRegions.size() < 16) {
            commonRegions.clear();
            indexLetters.clear();
            if(china != null) {
                commonRegions.add(china);
            }
        }
    }

    private void showError() {
        dismissLoadingBar();
        errorLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        notNetworkLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_back_layout) {
            finish();
        } else if (id == R.id.phone_overseas_register_error_layout) {
            loadRegions();
        }
    }

    /**
     * Every close of this screen, including the back button and the adapter's pick, goes through
     * this override into the base class's two-argument finish.
     */
    @Override
    public void finish() {
        super.finish(0, 0);
    }
}

package com.gallalio.zuoke.wencheka.widget.emoji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the emoji-area fragments: they bind their views in initView (from onCreateView) and
 * handle their clicks in onClick; initData runs once the view exists.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, BaseFragmentInterface {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }
}

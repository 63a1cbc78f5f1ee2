/* Stand-in for the base library cn.zhimadi.android.common, which is not served: written from the app's calls. */
package cn.zhimadi.android.common.ui.activity;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import cn.zhimadi.android.common.ui.LifecycleBinder;
import io.reactivex.rxjava3.core.FlowableTransformer;

public class BaseActivity extends AppCompatActivity {
    private final LifecycleBinder binder = new LifecycleBinder();

    /** Cuts the stream when this activity is destroyed. */
    public <T> FlowableTransformer<T, T> bindUntilDestroy() {
        return binder.bindUntilDestroy();
    }

    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onDestroy() {
        binder.destroy();
        super.onDestroy();
    }
}

/* Stand-in for the base library cn.zhimadi.android.common, which is not served: written from the app's calls. */
package cn.zhimadi.android.common.ui.fragment.dialog;

import androidx.fragment.app.DialogFragment;

import cn.zhimadi.android.common.ui.LifecycleBinder;
import io.reactivex.rxjava3.core.FlowableTransformer;

public class BaseDialogFragment extends DialogFragment {
    private final LifecycleBinder binder = new LifecycleBinder();

    /** Cuts the stream when this dialog's view (or the fragment) is destroyed. */
    public <T> FlowableTransformer<T, T> bindUntilDestroy() {
        return binder.bindUntilDestroy();
    }

    @Override
    public void onDestroyView() {
        binder.destroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        binder.destroy();
        super.onDestroy();
    }
}

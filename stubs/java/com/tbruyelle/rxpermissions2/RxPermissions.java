/* Stand-in for RxPermissions (not served): over the framework's permission check and request. Emits true at
 * once when every permission is already granted; otherwise asks through a headless androidx Fragment added
 * to the activity, emits whether all were granted when onRequestPermissionsResult arrives, then completes. */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import java.util.ArrayList;
import java.util.List;

public class RxPermissions {
    private static final String TAG = "RxPermissionsStandIn";
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(emitter -> {
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                    resultFragment().ask(permissions, emitter);
                    return;
                }
            }
            emitter.onNext(true);
            emitter.onComplete();
        });
    }

    private ResultFragment resultFragment() {
        FragmentManager fm = activity.getSupportFragmentManager();
        ResultFragment f = (ResultFragment) fm.findFragmentByTag(TAG);
        if (f == null) {
            f = new ResultFragment();
            // Real RxPermissions adds its headless fragment with a plain commitNow, which throws
            // when the fragment manager is already inside another transaction; this stub catches
            // that, commits asynchronously instead, and has the fragment hold the request until
            // its onCreate runs.
            try {
                fm.beginTransaction().add(f, TAG).commitNowAllowingStateLoss();
            } catch (IllegalStateException busy) { // inside another transaction: attach later, ask in onCreate
                fm.beginTransaction().add(f, TAG).commitAllowingStateLoss();
            }
        }
        return f;
    }

    /** The headless fragment that makes the request and receives its result. */
    public static class ResultFragment extends Fragment {
        private final SparseArray<ObservableEmitter<Boolean>> waiting = new SparseArray<>();
        private final List<String[]> pendingPermissions = new ArrayList<>();
        private final List<ObservableEmitter<Boolean>> pendingEmitters = new ArrayList<>();
        private int nextCode = 1;

        void ask(String[] permissions, ObservableEmitter<Boolean> emitter) {
            if (!isAdded()) {
                pendingPermissions.add(permissions);
                pendingEmitters.add(emitter);
                return;
            }
            int code = nextCode++;
            waiting.put(code, emitter);
            requestPermissions(permissions, code);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            for (int i = 0; i < pendingEmitters.size(); i++) ask(pendingPermissions.get(i), pendingEmitters.get(i));
            pendingPermissions.clear();
            pendingEmitters.clear();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            ObservableEmitter<Boolean> emitter = waiting.get(requestCode);
            if (emitter == null) return;
            waiting.remove(requestCode);
            boolean all = grantResults.length > 0;
            for (int r : grantResults) all &= r == PackageManager.PERMISSION_GRANTED;
            emitter.onNext(all);
            emitter.onComplete();
        }
    }
}

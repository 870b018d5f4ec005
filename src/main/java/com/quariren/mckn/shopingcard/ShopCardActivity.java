/*
 * Hosts the cart fragment as a standalone screen, passing ismain false so the cart shows a back
 * button that finishes this activity. The fragment is added only on first creation.
 */
package com.quariren.mckn.shopingcard;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvimex.cbgr.R;
import com.quariren.mckn.BaseActivity;

public class ShopCardActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopcard_activity);
        // A recreated activity gets its cart fragment back from the saved state.
        if (savedInstanceState != null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        MainCart mainCart = new MainCart();
        Bundle bundle = new Bundle();
        bundle.putBoolean("ismain", false);
        mainCart.setArguments(bundle);
        transaction.add(R.id.content, mainCart);
        transaction.commit();
    }
}

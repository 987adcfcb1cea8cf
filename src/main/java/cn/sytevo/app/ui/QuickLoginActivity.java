/*
 * Activity that only runs BaseActivity's onCreate and sets no layout.
 */
package cn.sytevo.app.ui;

import android.os.Bundle;

public class QuickLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
}

package co.quarevio.hometv.application;

import co.quarevio.hometv.activity.BaseActivity;

interface FocusObserver {

    void onFocused(BaseActivity activity);

    void onFocusLost(BaseActivity activity);

}

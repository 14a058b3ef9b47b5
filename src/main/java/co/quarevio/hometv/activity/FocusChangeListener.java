package co.quarevio.hometv.activity;

public interface FocusChangeListener { void onFocused(BaseActivity activity); void onFocusLost(BaseActivity activity); }

package co.quarevio.hometv.application;

enum FocusState {

    FOCUSED, LOCK_UNFOCUSED, BACKGROUND_UNFOCUSED, UNFOCUSED

}

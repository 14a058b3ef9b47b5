package co.quarevio.hometv.application;

enum ExecutionState {

    NOT_RUNNING, RUNNING, BACKGROUND_STOPPED, FOREGROUND_STOPPED

}

package co.quarevio.hometv.application;

interface ApplicationStateListener {

    void onStateChanged(ExecutionState prevState, ExecutionState newState);

}

package co.quarevio.hometv.epg;

/**
 * Observer with empty callbacks for the stages of an asynchronous task.
 */
public class AsyncTaskObserver {

    /**
     * Override only the stages needed; each default does nothing.
     */
    public void onPreExecute() {

    }

    public void onProgressUpdate(float progress) {

    }

    public void onPostExecute() {

    }

}

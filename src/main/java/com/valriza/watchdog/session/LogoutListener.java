package com.valriza.watchdog.session;

class LogoutListener extends com.a.a.e {

    final FacebookClient client;

    LogoutListener(FacebookClient client) {

        this.client = client;
    }

    /**
     * The completion notice goes through mainHandler, so listeners run on the client's creating
     * thread.
     */
    @Override
    public void a(String response) { /* IGNORED */
        client.mainHandler.post(new LogoutRunnable(this));
    }
}

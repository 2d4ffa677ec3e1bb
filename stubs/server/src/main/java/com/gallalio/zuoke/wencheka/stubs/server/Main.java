// Stand-in of the app's server (stubs/server): not the real one, a small in-memory replacement for tests and local runs.
package com.gallalio.zuoke.wencheka.stubs.server;

/** Stand-in of the app's server, run alone: starts it and keeps it running until the process is stopped. */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws InterruptedException {
        Server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(Server::stop));
        Thread.currentThread().join();
    }
}

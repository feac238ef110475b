/*
 * Passes tasks straight through: addTask runs a task's request step on the calling thread,
 * addDelayTask hands it to the task's worker handler, and start does nothing.
 */
package org.velreren.android.corejar.pingback;

public class PingBackQueue
{
    public PingBackQueue()
    {
    }

    public void addDelayTask(PingBackTask task)
    {
        task.processDelay();
    }

    public void addTask(PingBackTask task)
    {
        task.process();
    }

    public void start()
    {
    }
}

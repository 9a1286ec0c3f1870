package app.scan.tasks;

import c.c.b.b.c.q.e_2;
import c.c.b.b.j.c_2;
import c.c.b.b.j.h;
import c.c.c.n.b_2;
import c.c.c.n.d_2;
import c.c.c.n.m.f_2;

/**
 * Completion listener of a task.
 *
 * <p>
 * When the task succeeds, the two tasks of the request are started and
 * the continuation {@link b_2} runs on the request's executor once both
 * of them have completed.
 */
public final class ScanCompleteListener implements c_2<Void> {

    public final d_2 request;

    /**
     * Constructor
     *
     * @param request The request whose tasks are continued.
     */
    public ScanCompleteListener(d_2 request) {
        this.request = request;
    }

    /**
     * @param task the completed task
     */
    @Override
    public void a(h<Void> task) {

        // Only a successful task starts the follow-up; a failed or cancelled task leaves both
        // request tasks unstarted.
        if (task.j()) {
            // Both tasks are created before waiting so the continuation receives the same
            // instances it waits on.
            final h<f_2> channel = request.c_4.b();
            final h<f_2> provider = request.d.b();

            // wait for both tasks, then continue with their results
            e_2.R(channel, provider).f(request.b,
                    new b_2(request, channel, provider));
        }
    }

}

/*
 * Fills AbstractViewHolder's animation and finish hooks with no-ops, so it animates nothing.
 */
package cn.edu.evmenex.career.homefunction.calendar.model;

public class StubViewHolder extends AbstractViewHolder {

    @Override
    protected void onAnimate(float value) {
        // stub
    }

    @Override
    public void onFinish(boolean changedMonth) {
        // stub
    }
}

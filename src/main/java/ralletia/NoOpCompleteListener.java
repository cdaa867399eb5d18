package ralletia;

import p3.c_2;

/**
 * Completion callback whose body is empty, so calling it has no effect.
 */
public final class NoOpCompleteListener implements c_2 {
    @Override
    public final void a() {
    }
}

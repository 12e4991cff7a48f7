/*
 * Checks that KException keeps a wrapped exception apart from the standard cause chain. toString
 * puts the wrapped exception's text first and its own second, joined by a vertical bar.
 */
package com.cylanor.kjdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class KExceptionTest
{
    @Test
    public void nestsAnExceptionAndPrefixesItsText()
    {
        IllegalStateException cause = new IllegalStateException("disk full");
        KException ex = new KException("save failed", cause);
        assertSame(cause, ex.getNestedException());
        // The nested exception is not passed on as the cause, so getCause stays null.
        assertNull(ex.getCause());
        assertEquals("java.lang.IllegalStateException: disk full|com.cylanor.kjdk.app.KException: save failed", ex.toString());
        // Without a nested exception, toString has the standard class-name-colon-message form.
        assertEquals("com.cylanor.kjdk.app.KException: alone", new KException("alone").toString());
    }
}

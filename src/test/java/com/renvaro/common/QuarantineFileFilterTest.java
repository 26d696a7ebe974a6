package com.renvaro.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;

public class QuarantineFileFilterTest {

    @Test
    public void starMatchesAnyRunAndTheWholeNameMustMatch() {
        QuarantineFileFilter filter = new QuarantineFileFilter("*.task");

        assertTrue(filter.accept(new File("dir/1234.task")));
        assertTrue(filter.accept(new File("1234.TASK")));
        assertFalse(filter.accept(new File("1234.task.bak")));
        assertFalse(filter.accept(new File("1234.event")));
    }

    @Test
    public void questionMarkMatchesExactlyOneCharacterAndDotsAreLiteral() {
        QuarantineFileFilter filter = new QuarantineFileFilter(String.format("%1$s.????????%2$s", "logo", ".png"));

        assertTrue(filter.accept(new File("logo.20240101.png")));
        assertFalse(filter.accept(new File("logo.2024010.png")));
        assertFalse(filter.accept(new File("logo.202401011.png")));
        assertFalse(filter.accept(new File("logoX20240101Xpng")));
    }
}

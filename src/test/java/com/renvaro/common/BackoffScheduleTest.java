package com.renvaro.common;

import static org.junit.Assert.assertEquals;

import com.renvaro.exceptions.FormatException;

import org.junit.Test;

public class BackoffScheduleTest {

    @Test
    public void delaysFollowTheStepsThenTheBaseDelayAndRestartAfterReset() {
        BackoffSchedule schedule = new BackoffSchedule("2:5|5:10|10:20|15:180", 600);
        int[] expectedSeconds = {5, 5, 10, 10, 10, 20, 20, 20, 20, 20, 180, 180, 180, 180, 180, 600, 600};

        for (int attempt = 0; attempt < expectedSeconds.length; attempt++) {
            assertEquals("peek before attempt " + attempt, expectedSeconds[attempt], schedule.getDelaySeconds());
            assertEquals("attempt " + attempt, expectedSeconds[attempt] * 1000, schedule.nextDelay());
        }

        schedule.reset();
        assertEquals(5000, schedule.nextDelay());
    }

    @Test(expected = FormatException.class)
    public void stepWithoutSeparatorIsRejected() {
        new BackoffSchedule("2:5|10", 600);
    }
}

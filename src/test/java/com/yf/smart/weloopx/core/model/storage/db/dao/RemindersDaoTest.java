/*
 * Takes one reminder through RemindersDao: insert it, read it back as pending, mark it done, list
 * it as finished, then delete the finished ones.
 */
package com.yf.smart.weloopx.core.model.storage.db.dao;

import com.yf.smart.weloopx.core.model.entity.ReminderEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Reminders are written and read back through the app's content provider (root.db).
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersDaoTest {

    @Test
    public void reminderIsStoredReadBackAndMarkedDone() {
        RemindersDao dao = new RemindersDao(RuntimeEnvironment.getApplication());
        ReminderEntity reminder = new ReminderEntity();
        // The date parts are strings; the month is read back as 03 with its zero kept.
        reminder.setYear("2024");
        reminder.setMonth("03");
        reminder.setDay("5");
        reminder.setHour("9");
        reminder.setMin("5");
        reminder.setTime("09:05");
        // Joins 2024, 03, 05, 09 and 05 as yyyyMMddHHmm; together with the content, this is what
        // hasReminder and markReminderDone find the reminder by.
        reminder.setDateAndTime("202403050905");
        reminder.setContent("Dentist");
        // State 0 is what puts the reminder in getPendingReminders below.
        reminder.setState(0);
        dao.insertReminder(reminder);

        List<ReminderEntity> pending = dao.getPendingReminders();
        assertEquals(1, pending.size());
        ReminderEntity read = pending.get(0);
        assertEquals("Dentist", read.getContent());
        assertEquals("202403050905", read.getDateAndTime());
        assertEquals("09:05", read.getTime());
        assertEquals("2024", read.getYear());
        assertEquals("03", read.getMonth());
        assertTrue("the row id comes back for later updates", read.getId() > 0);
        assertTrue(dao.hasReminder("Dentist", "202403050905"));

        // Takes dateAndTime first and content second, the reverse order of hasReminder.
        assertTrue(dao.markReminderDone("202403050905", "Dentist"));
        assertTrue(dao.getPendingReminders().isEmpty());
        assertEquals(1, dao.getFinishedReminders().size());

        dao.deleteFinishedReminders();
        assertTrue(dao.getFinishedReminders().isEmpty());
        assertFalse(dao.hasReminder("Dentist", "202403050905"));
    }
}

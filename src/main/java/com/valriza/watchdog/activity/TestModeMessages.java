package com.valriza.watchdog.activity;

/**
 * Sample SMS bodies for test mode. The Help dialog's test send with an empty field makes the
 * service push the next one to the watch as a fake incoming SMS; the service advances
 * messageIndex and wraps it after the ninth text.
 */
public class TestModeMessages {
	public static String[] messages = {
		"Test message 1",
		"Test message 2: a longer text to check line wrapping on the watch display.",
		"Test message 3: 0123456789",
		"Test message 4: !@#$%^&*()_+-=[]{};:'\",.<>/?",
		"Test message 5: 테스트 메시지",
		"Test message 6: http://www.watchdog.example/",
		"Test message 7: a long text to check how the watch shows a message that runs over more than one screen of text.",
		"Test message 8",
		"Test message 9: end of the test set"
	};

	public static int messageIndex = 0;
}

/*
 * Checks that both antialiased fields cut text to the limit given to the constructor and add their
 * select-all focus adapter only when asked.
 */
package app.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class AntialiasedFieldsTest {

	/** Both fields take their character limit and their select-all choice from the caller. */
	@Test
	void fieldsKeepTheGivenLimitAndSelectAllChoice() {
		// With a limit of 3, setting "abcdef" keeps only "abc"; false means no
		// TextFieldFocusAdapter is added.
		AntialiasedTextField text = new AntialiasedTextField(3, false);
		text.setText("abcdef");
		assertEquals("abc", text.getText());
		assertFalse(Arrays.stream(text.getFocusListeners()).anyMatch(l -> l instanceof TextFieldFocusAdapter));
		assertTrue(Arrays.stream(new AntialiasedTextField(3, true).getFocusListeners()).anyMatch(l -> l instanceof TextFieldFocusAdapter));

		AntialiasedPasswordField password = new AntialiasedPasswordField(3, false);
		password.setText("abcdef");
		assertEquals("abc", new String(password.getPassword()));
		assertFalse(Arrays.stream(password.getFocusListeners()).anyMatch(l -> l instanceof PasswordFocusAdapter));
	}
}

/*
 * Supplies JavaMail with the username and password of the Emailer it wraps, read through that
 * class's package-level static accessors whenever a session asks for authentication.
 */
package com.dalteria.email;

import com.dalteria.index.BaseCollection;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

class EmailAuthenticator extends Authenticator {
	final Emailer emailer;
	EmailAuthenticator(Emailer emailer) {
		this.emailer = emailer;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		boolean flag = Emailer.toggleFlag;
		PasswordAuthentication authentication = new PasswordAuthentication(Emailer.getUsername(this.emailer), Emailer.getPassword(this.emailer));
		// The flag is read before the credentials are built, so the counter only moves if the flag
		// was already set; the credentials returned are the same either way.
		if(flag)
			BaseCollection.controlCounter++;
		return authentication;
	}
}

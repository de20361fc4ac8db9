/*
 * Embeddable record of how and when a document was delivered: the delivering user, the timestamp,
 * the method and the email or fax target. Method changes go through the setDeliveredBy flags or
 * email, fax and mail, which keep only the target matching the method. A non-null date marks
 * delivery as done; it is stamped when a user is set or when a flag setter first picks a method.
 * The isXxxValid checks drive field-level validation, and the address helpers parse the stored
 * strings through EmailUtils.
 */
package com.ralvanex.yam.model.delivery;

import com.ralvanex.util.email.EmailUtils;
import com.ralvanex.util.validator.constraints.AssertFieldTrue;
import com.ralvanex.yam.model.phone.PhoneNumber;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.util.jpa.eclipselink.PhoneNumberConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.validation.Valid;
import javax.validation.constraints.Size;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.eclipse.persistence.annotations.Convert;
import org.eclipse.persistence.annotations.Converter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NoArgsConstructor
@Getter
@Setter
@ToString
@Embeddable
public class DocumentDelivery implements Serializable, Cloneable {

	@ManyToOne(optional = false)
	@JoinColumn(name = "DELIVERYUSER_ID")
	private User user;
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DELIVERYDATE")
	private Date date;
	@Column(name = "DELIVERYMETHOD")
	@Enumerated(EnumType.STRING)
	private DocumentDeliveryMethod method;
	@Column(name = "DELIVERYEMAIL")
	@Size(max = 128)
	private String email;
	@Column(name = "DELIVERYEMAILCC")
	@Size(max = 500)
	private String emailCc;
	@Converter(
	        name = "phoneNumberConverter",
	        converterClass = PhoneNumberConverter.class
	)
	@Convert("phoneNumberConverter")
	@Column(name = "DELIVERYFAX")
	@Valid
	private PhoneNumber fax;
	@Column(name = "DELIVERYEMAILTEXT")
	@Size(max = 1000)
	private String emailText;
	//These are not saved
	@Transient
	private Long toContactId;
	@Transient
	private List<DocumentDeliveryAttachment> emailAttachments;
	@Transient
	private List<Long> dmsEmailAttachments;

	/**
	 * The instance initializer runs before this body, so the list arguments replace its empty
	 * lists, and passing null leaves those fields null.
	 */
	public DocumentDelivery(User user, Date date, DocumentDeliveryMethod method, String email, String emailCc, PhoneNumber fax, String emailText, Long toContactId, List<DocumentDeliveryAttachment> emailAttachments,
			List<Long> dmsEmailAttachments) {
		this.user = user;
		this.date = date;
		this.method = method;
		this.email = email;
		this.emailCc = emailCc;
		this.fax = fax;
		this.emailText = emailText;
		this.toContactId = toContactId;
		this.emailAttachments = emailAttachments;
		this.dmsEmailAttachments = dmsEmailAttachments;
	}

	{
		// Objects built by the no-argument constructor start with empty, non-null attachment
		// lists.
		emailAttachments = new ArrayList<>();
		dmsEmailAttachments = new ArrayList<>();
	}

	/**
	 * A non-null user also stamps the current time as delivery date, overwriting any earlier date;
	 * setting null leaves the date as it was.
	 */
	public void setUser(final User user) {
		if (user != null) {
			setDate(new Date());
		}
		this.user = user;
	}

	/**
	 * Delivery state rests on the date alone, not on user or method.
	 */
	public boolean isDelivered() {
		return getDate() != null;
	}

	public boolean isDeliveredBySurfaceMail() {
		return getMethod() == DocumentDeliveryMethod.SURFACE_MAIL;
	}

	/**
	 * Passing false, or true when surface mail is already the method, changes nothing; the email
	 * and fax flag setters follow the same rule.
	 */
	public void setDeliveredBySurfaceMail(final boolean b) {
		if (b && !isDeliveredBySurfaceMail()) {
			setMethodAndClearDetails(DocumentDeliveryMethod.SURFACE_MAIL);
		}
	}

	public boolean isDeliveredByEmail() {
		return getMethod() == DocumentDeliveryMethod.EMAIL;
	}

	public void setDeliveredByEmail(final boolean b) {
		if (b && !isDeliveredByEmail()) {
			setMethodAndClearDetails(DocumentDeliveryMethod.EMAIL);
		}
	}

	public boolean isDeliveredByFax() {
		return getMethod() == DocumentDeliveryMethod.FAX;
	}

	public void setDeliveredByFax(final boolean b) {
		if (b && !isDeliveredByFax()) {
			setMethodAndClearDetails(DocumentDeliveryMethod.FAX);
		}
	}

	/**
	 * Switching method drops email, cc and fax, and sets a date only if none exists, so an earlier
	 * delivery time survives a method change.
	 */
	private void setMethodAndClearDetails(DocumentDeliveryMethod m) {
		setMethod(m);
		setEmail(null);
		setEmailCc(null);
		setFax(null);

		if (m != null && getDate() == null) {
			setDate(new Date());
		}
	}

	/**
	 * Unlike the flag setters, this keeps emailCc and never touches the date; a null email makes
	 * Validate throw NullPointerException.
	 */
	public void email(String email) {
		Validate.notNull(email, "email is required");
		setMethod(DocumentDeliveryMethod.EMAIL);
		setEmail(email);
		setFax(null);
	}

	public void fax(PhoneNumber fax) {
		Validate.notNull(fax, "fax is required");
		setMethod(DocumentDeliveryMethod.FAX);
		setFax(fax);
		setEmail(null);
	}

	/**
	 * Clears email and fax but, like email and fax, leaves emailCc and date untouched.
	 */
	public void mail() {
		setMethod(DocumentDeliveryMethod.SURFACE_MAIL);
		setFax(null);
		setEmail(null);
	}

	/**
	 * Utility method to show how document was sent to
	 *
	 * @return Email, Fax number, Null
	 */
	public Object getSentTo() {
		// Switching on a null enum would throw NullPointerException, hence this check; otherwise
		// EMAIL yields a String, FAX a PhoneNumber, and surface mail or manual yield null.
		if (getMethod() == null) {
			return null;
		}

		switch (getMethod()) {
			case EMAIL:
				return getEmail();
			case FAX:
				return getFax();
			default:
				return null;
		}
	}

	/**
	 * Utility method to show how document was sent to
	 *
	 * @return Email, Fax number, Null
	 */
	public String getSentToDisplayValue() {
		if (getMethod() == null) {
			return null;
		}

		switch (getMethod()) {
			case EMAIL:
				return getEmail();
			case FAX:
				// A FAX method with no number gives null instead of calling getDisplayValue on
				// null.
				return getFax() != null ? getFax().getDisplayValue() : null;
			default:
				return null;
		}
	}

	public DocumentDeliveryAttachment addAttachment(@NonNull String fileName, @NonNull String filePath) {
		DocumentDeliveryAttachment attachment = new DocumentDeliveryAttachment(this, fileName, filePath);
		emailAttachments.add(attachment);
		return attachment;
	}

	@AssertFieldTrue(field = "fax",
			message = "A valid fax number is required")
	public boolean isFaxValid() {
		// Only a FAX delivery needs a number; any other method, including none, passes.
		return getMethod() != DocumentDeliveryMethod.FAX || getFax() != null;
	}

	@AssertFieldTrue(field = "email",
			message = "A valid email address is required")
	public boolean isEmailValid() {
		// For EMAIL, a null address fails before EmailUtils is asked to check it.
		return getMethod() != DocumentDeliveryMethod.EMAIL || (getEmail() != null && EmailUtils.isValidEmailAddresses(getEmail()));
	}

	@AssertFieldTrue(field = "emailCc",
			message = "A valid email cc is required")
	public boolean isEmailCcValid() {
		// Cc is optional: a blank value passes, and only a non-blank cc on an EMAIL delivery is
		// checked.
		return getMethod() != DocumentDeliveryMethod.EMAIL
				|| StringUtils.isBlank(getEmailCc())
				|| EmailUtils.isValidEmailAddresses(getEmailCc());
	}

	public String[] getEmailCcAddresses() throws AddressException {
		return EmailUtils.parseAddresses(getEmailCc());
	}

	public String[] getEmailAddressesOnly() throws AddressException {
		return EmailUtils.parseAddressesOnly(getEmail());
	}

	/**
	 * Yields null when parsing throws, which is logged as a warning, or when no address is found;
	 * otherwise the first parsed address.
	 */
	public String getFirstEmailAddressOnly() {
		try {
			String[] s = this.getEmailAddressesOnly();
			return s.length > 0 ? s[0] : null;
		} catch (Exception ex) {
			log.warn("Could not parse email address", ex);
		}
		return null;

	}

	private static final Logger log = LoggerFactory.getLogger(DocumentDelivery.class);

}

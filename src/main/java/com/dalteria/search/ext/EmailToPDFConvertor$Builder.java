package com.dalteria.search.ext;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;

public class EmailToPDFConvertor$Builder implements ObjectBuilder<EmailToPDFConvertor> {

	
	private HttpServletRequest request;
	private OutputStream stream;
	private String attachment;
	private String emailSentDate; 
	private String emailSender;
	private String emailReceiver;
	private String emailRecepientCC;
	private String emailRecepientBCC;
	private String emailSubject;
					
	private String emailHeader;
	private String emailContent;
	
	 public HttpServletRequest getRequest_() {
		
		return request;
	}
	public EmailToPDFConvertor$Builder setRequest_(HttpServletRequest val) {
		request=val;
		
		return this;
	}
	public OutputStream getStream_() {
	
		return stream;
	}
	public EmailToPDFConvertor$Builder setStream_(OutputStream val) {
		stream=val;
		
		return this;
	}
	
	public EmailToPDFConvertor$Builder addAttachment(String val) {
		attachment=val;
		
		return this;
	}
	
	public String getEmailSentDate() {
	
		return emailSentDate;
	}
	public EmailToPDFConvertor$Builder setEmailSentDate(String val) {
		emailSentDate=val;
		
		return this;
	}
	public String getEmailSender() {
		
		return emailSender;
	}
	public EmailToPDFConvertor$Builder setEmailSender(String val) {
		emailSender=val;
		
		return this;
	}
	
	
	public String getEmailReceiver() {
		
		return emailReceiver;
	}
	public EmailToPDFConvertor$Builder setEmailReceiver(String val) {
		this.emailReceiver=val;
		
		return this;
	}
	
	public String getEmailRecepientCC() {
		
		return emailRecepientCC;
	}
	public EmailToPDFConvertor$Builder setEmailRecepientCC(String val) {
		this.emailRecepientCC=val;
		
		return this;
	}
	
	public String getEmailRecepientBCC() {
		
		return emailRecepientBCC;
	}
	public EmailToPDFConvertor$Builder setEmailRecepientBCC(String val) {
		this.emailRecepientBCC=val;
		
		return this;
	}
	
	public String getEmailSubject() {
		
		return emailSubject;
	}
	public EmailToPDFConvertor$Builder setEmailSubject(String val) {
		this.emailSubject=val;
		
		return this;
	}
	
	public String getEmailHeader() {
		
		return emailHeader;
	}
	public EmailToPDFConvertor$Builder setEmailHeader(String val) {
		this.emailHeader=val;
		
		return this;
	}
	
	public String getEmailContent() {
		
		return emailContent;
	}
	public EmailToPDFConvertor$Builder setEmailContent(String val) {
		this.emailContent=val;
		
		return this;
	}
	
	

	@Override
	public EmailToPDFConvertor build() {
		EmailToPDFConvertor emailToPDFConvertor = new EmailToPDFConvertor(request,stream,attachment,emailSentDate,emailSender,emailReceiver,emailRecepientCC,emailRecepientBCC,emailSubject,emailHeader,emailContent);
	
		return emailToPDFConvertor;
	} 

}

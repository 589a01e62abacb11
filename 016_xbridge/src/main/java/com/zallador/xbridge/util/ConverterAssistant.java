/*
 * Converts a message's byte payload between XML and an external form described by a converter
 * template. toXML and toExternalForm both call performConversion with a direction flag.
 * performConversion reads the template URI and content type from message properties, loads the
 * template, then runs a converter reader or writer. The resulting bytes, both content types and
 * the converted flag are kept in fields for the getters, so they describe the latest conversion
 * that ran on this instance.
 */
package com.zallador.xbridge.util;

import com.zallador.xbridge.converter.ConverterException;
import com.zallador.xbridge.converter.ConverterFactory;
import com.zallador.xbridge.converter.ConverterInput;
import com.zallador.xbridge.converter.ConverterOutput;
import com.zallador.xbridge.converter.ConverterWriter;
import com.zallador.xbridge.converter.template.ConverterInfo;
import com.zallador.xbridge.converter.template.ConverterTemplateResource;
import com.zallador.xbridge.exceptions.XException;
import com.zallador.xbridge.infrastructure.ByteCache;
import com.zallador.xbridge.infrastructure.Message;
import com.zallador.xbridge.infrastructure.MessageHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.w3c.dom.Document;

public class ConverterAssistant
{

	private String _contentType;
	private String _templContentType;
	private ByteCache _byteCache;
	private boolean _isConverted;
	
	
	public	ConverterAssistant()
	{
		super();
	}
	
	public String getTemplateContentType() { return(_templContentType); }
	public String getContentType() { return(_contentType); }
	public ByteCache getByteCache() { return(_byteCache); }
	public boolean isConverted() { return(_isConverted); }
	
	
	/**
	 * Returns the input cache unchanged when no template is named. In that case only _contentType
	 * has been updated, while _byteCache, _templContentType and _isConverted keep their earlier
	 * values.
	 */
	private ByteCache performConversion( Message message, boolean isOutbound, ByteCache byteCache ) throws XException
	{
		URL	templateURL;
		ConverterInfo templateInfo = null;
		String templateURI;
		Document doc = null;

		if (isOutbound)
		{
			templateURI = (String) message.removeProperty("xbd.outbound.conversion.template");
			_contentType = (String) message.removeProperty("xbd.outbound.conversion.content.type");
		} else
		{
			templateURI = (String) message.removeProperty("xbd.inbound.conversion.template");
			_contentType = (String) message.removeProperty("xbd.inbound.conversion.content.type");
		}

		if (templateURI == null || templateURI.trim().length() == 0)
			return(byteCache);

		// A relative template URI is resolved against the message URL, or else against the
		// xbd.sequence.uri property. A malformed sequence URI is ignored and leaves the base null,
		// and a template URI that then cannot be resolved fails with ConverterException.
		URL baseURL = message.getURL(); 
		if (baseURL == null)
		{
			try
			{
				String uri = (String) message.getProperty("xbd.sequence.uri");
				if (uri != null)
					baseURL = new URL(uri);
			} catch (MalformedURLException mal)
			{
			}
		}
		templateURL = null;
		try
		{
			templateURL = new URL(baseURL, templateURI);
			boolean useCache = true;
			// Only the exact string false turns template caching off; any other value, or no
			// value, keeps the cached template.
			String cacheString = (String)message.getProperty("xbd.resource.cache");
			if (cacheString != null && "false".equals(cacheString)) {
				useCache = false;
			}
			ConverterTemplateResource template = ConverterTemplateResource.getResource(templateURL,useCache);
			templateInfo = (ConverterInfo) template.getContent();
			_templContentType = templateInfo.getContentType();
		} catch (MalformedURLException mal)
		{
			throw new ConverterException(mal);
		}

		if (isOutbound)
		{
			ConverterWriter writer = null;
			// The outbound content type comes from the property first, then from the template,
			// then from the message. In the last case the message type also replaces the template
			// content type.
			if (_contentType == null)
			{
				_contentType = templateInfo.getContentType();
				if (_contentType == null)
				{
					_contentType = message.getContentType();
					_templContentType = message.getContentType();
				}
			}
			writer = ConverterFactory.createWriter(templateInfo);
			doc = MessageHandler.compile(byteCache.getInputStream(),null);
			writer.toExternalForm(new ConverterInput(doc));
			ConverterOutput output = writer.getOutput();
			try
			{
				// The output text is encoded in the template's encoding, as the inbound reader decodes it.
				_byteCache = new ByteCache(new ByteArrayInputStream(output.toString().getBytes(templateInfo.getEncoding())));
				_isConverted = true;
			} catch (IOException ioe)
			{
				throw new ConverterException(ioe);
			}

		} else
		{
			// Inbound, the reader turns the raw bytes into a DOM, which is serialized back into a
			// new cache. Without a content type property, both content types become text/xml.
			doc = ConverterFactory.createReader(templateInfo, byteCache.getInputStream()).toXML();

			if (_contentType == null)
			{
				_contentType = "text/xml";
				_templContentType = "text/xml";
			}

			_byteCache = MessageHandler.streamToCache(doc, null);
			_isConverted = true;
		}

		return(_byteCache);
	}
	
	public ByteCache toXML( Message message, ByteCache initialBytes) throws XException
	{
		return(performConversion(message,false,initialBytes));
	}
	
	public ByteCache toExternalForm( Message message, ByteCache initialBytes) throws XException
	{
		return(performConversion(message, true, initialBytes));
	}
	
}// class ConverterAssistant

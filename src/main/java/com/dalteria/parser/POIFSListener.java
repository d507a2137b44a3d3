package com.dalteria.parser;

import java.io.IOException;

import org.apache.poi.hpsf.MarkUnsupportedException;
import org.apache.poi.hpsf.NoPropertySetStreamException;
import org.apache.poi.hpsf.PropertySetFactory;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.poifs.eventfilesystem.POIFSReaderEvent;
import org.apache.poi.poifs.eventfilesystem.POIFSReaderListener;

/**
 * This class implements a POIFSReaderListener interface. Using an instance of this class a POIFSReader will extract the
 * 'Title','Description' & 'Keywords' meta data information
 */
public class POIFSListener implements POIFSReaderListener {

    private String title = null;
    private String description = null;
    private String keywords = null;

    /**
     * Called for each document entry that is read; takes the title, keywords and subject from the entry's summary
     * information.
     * 
     * @param event is the event that occurred.
     */
    public void processPOIFSReaderEvent(POIFSReaderEvent event) {
        try {
            SummaryInformation si = (SummaryInformation) PropertySetFactory.create(event.getStream());

            title = si.getTitle();
            keywords = si.getKeywords();
            description = si.getSubject();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (NoPropertySetStreamException e) {
            e.printStackTrace();
        } catch (MarkUnsupportedException e) {
            e.printStackTrace();
        }

    }

    public String getTitle() {
        if (!RecursiveMetadataParser.debugFlag && title == null) {
            return new String();
        }
        return title;
    }

    public String getDescription() {
        if (!RecursiveMetadataParser.debugFlag && description == null) {
            return new String();
        }
        return description;
    }

    public String getKeywords() {
        if (!RecursiveMetadataParser.debugFlag && keywords == null) {
            return new String();
        }
        return keywords;
    }
}

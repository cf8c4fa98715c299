package com.dalralia.android.common.adl.ui.drupal;

import android.util.Log;

import com.dalralia.android.common.xmlrpc.XmlRpcValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Defines a Drupal node.
 */
public class DrupalNode {
    private static final String TAG = DrupalNode.class.getName();
    
    /**
     * The values in these maps are XmlRpcValue objects.
     */
    private Map node;
    private Map term;
    private double rating;
    private int ratingCount;
    /**
     * The icon URL.
     */
    private String iconUrl;
    private String fileType;
    private boolean secureDocument;
    
    /**
     * Creates a new instance.
     * @param node the node data
     * @param term the term data, or null if none is used
     * @param defaultIconUrl the default icon URL
     * @param uploadedFile the uploaded file data, or null if none is used
     * @param secureDocument true if this is a secure document
     */
    public DrupalNode(Map node, Map term, String defaultIconUrl, 
            Map uploadedFile, boolean secureDocument) {
        this.node = node;
        this.term = term;
        this.secureDocument = secureDocument;
        
        // The upload's "name" holds the file type and its "description" holds the icon URL.
        if (uploadedFile != null) {
            this.fileType = ((XmlRpcValue) uploadedFile.get("name")).getString();
            this.iconUrl = ((XmlRpcValue) uploadedFile.get("description")).getString();
        }
        
        // A missing or empty type becomes "unknown", so fileType is never null or empty after
        // this.
        if (this.fileType == null || this.fileType.equals("")) {
            this.fileType = "unknown";
        }
        
        // If there's no icon in the file upload, use the default one
        if (this.iconUrl == null || this.iconUrl.equals("")) {
            // Used when there is no upload, or when its description is empty.
            this.iconUrl = defaultIconUrl;
        }
    }
    
    /**
     * Creates a new instance.
     * @param value the XML-RPC value returned by {@link #toValue()}
     */
    public DrupalNode(XmlRpcValue value) {
        // Every key written by toValue must be present; a missing key fails with a
        // NullPointerException.
        Map data = value.getMap();
        this.node = ((XmlRpcValue) data.get("drupalNode")).getMap();
        this.term = ((XmlRpcValue) data.get("term")).getMap();
        this.rating = ((XmlRpcValue) data.get("rating")).getDouble();
        this.ratingCount = ((XmlRpcValue) data.get("ratingCount")).getInt();
        this.iconUrl = ((XmlRpcValue) data.get("iconUrl")).getString();
        this.fileType = ((XmlRpcValue) data.get("fileType")).getString();
        this.secureDocument = ((XmlRpcValue) data.get("secureDocument")).getBoolean();
    }
    
    /**
     * Converts this object to a value. See {@link #DrupalNode(XmlRpcValue)}.
     * @return the value
     */
    public final XmlRpcValue toValue() {
        // The key names must match the ones read by DrupalNode(XmlRpcValue).
        Map nodeValue = new HashMap();
        nodeValue.put("drupalNode", new XmlRpcValue(this.node));
        nodeValue.put("term", new XmlRpcValue(this.term));
        nodeValue.put("rating", new XmlRpcValue(this.rating));
        nodeValue.put("ratingCount", new XmlRpcValue(this.ratingCount));
        nodeValue.put("iconUrl", new XmlRpcValue(this.iconUrl));
        nodeValue.put("fileType", new XmlRpcValue(this.fileType));
        nodeValue.put("secureDocument", new XmlRpcValue(this.secureDocument));
        return new XmlRpcValue(nodeValue);
    }
    
    /**
     * Returns the average rating.
     * @return the average rating
     */
    public final double getRating() {
        return this.rating;
    }
    
    /**
     * Sets the average rating.
     * @param rating the average rating
     */
    public final void setRating(double rating) {
        this.rating = rating;
    }
    
    /**
     * Returns the number of ratings received.
     * @return the number of ratings received
     */
    public final int getRatingCount() {
        return this.ratingCount;
    }
    
    /**
     * Sets the number of ratings received.
     * @param ratingCount the number of ratings received.
     */
    public final void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }
    
    /**
     * Returns the icon URL.
     * @return the icon URL, or null if none is set
     */
    public final String getIconUrl() {
        return this.iconUrl;
    }
    
    /**
     * Returns the title.
     * @return the title
     */
    public final String getTitle() {
        return ((XmlRpcValue) this.node.get("title")).getString();
    }
    
    /**
     * Returns the description/summary.
     * @return the description/summary
     */
    public final String getSummary() {
        return findFieldValue(this.node, "field_summary").getString();
    }
    
    /**
     * Returns the body.
     * @return the body
     */
    public final String getBody() {
        return ((XmlRpcValue) this.node.get("body")).getString();
    }
    
    /**
     * Returns the term name associated with this node.
     * @return the term name
     */
    public final String getTermName() {
        return ((XmlRpcValue) this.term.get("name")).getString();
    }
    
    /**
     * Returns whether the node is a video.
     * @return true if the node is a video, false otherwise
     */
    public final boolean isVideo() {
        // This is an exact, case-sensitive match on the term name.
        return getTermName().equals("Videos");
    }
    
    /**
     * Returns whether this node references a secure document.
     * @return true if the node references a secure document, false otherwise
     */
    public final boolean isSecureDocument() {
        return this.secureDocument;
    }
    
    /**
     * Returns the creation date.
     * @return the creation date
     */
    public final Date getCreated() {
        return parseDate((XmlRpcValue) this.node.get("created"));
    }
    
    /**
     * Returns the date/time this was last changed.
     * @return the date/time this was last changed
     */
    public final Date getChanged() {
        return parseDate((XmlRpcValue) this.node.get("changed"));
    }
    
    /**
     * Returns the published date.
     * @return the published date
     */
    public final Date getPublished() {
        return parseDate(findFieldValue(this.node, "field_published"));
    }
    
    /**
     * The unique ID of this node.
     * @return the nid
     */
    public final String getNid() {
        return ((XmlRpcValue) this.node.get("nid")).getString();
    }
    
    public final int getPageViews() {
        return findFieldValue(this.node, "field_pageviews").getInt();
    }

    public final void setPageViews(int pageViews) {
        XmlRpcValue value = new XmlRpcValue(pageViews);
        
        Map node = this.node;
        
        // Get field_pageviews
        XmlRpcValue field = (XmlRpcValue) node.get("field_pageviews");
        List fieldValues = field != null ? field.getList() : null;
        // The list and its first entry are created when missing, so the write below always has a
        // map to go into.
        if (fieldValues == null) {
            fieldValues = new ArrayList();
            node.put("field_pageviews", new XmlRpcValue(fieldValues));
        }
        
        Map fieldValue;
        // Only the first entry is used, matching findFieldValue.
        if (fieldValues.size() == 0) {
            fieldValue = new HashMap();
            fieldValues.add(0, new XmlRpcValue(fieldValue));
        } else {
            fieldValue = ((XmlRpcValue) fieldValues.get(0)).getMap();
        }
        
        fieldValue.put("value", value);
    }
    
    /**
     * "Finds" a value from the field data.
     * @param node the node
     * @param fieldName the field name
     * @return the value, or null if not found
     */
    private static XmlRpcValue findFieldValue(Map node, String fieldName) {
        // A field is a list of maps, and only the "value" of the first map is read. An empty list,
        // or a first entry that is not a map, gives null.
        XmlRpcValue value = null;
        
        XmlRpcValue field = (XmlRpcValue) node.get(fieldName);
        List fieldValues = field != null ? field.getList() : null;
        if (fieldValues != null && fieldValues.size() > 0) {
            XmlRpcValue fieldValue = (XmlRpcValue) fieldValues.get(0);
            Map fieldValueMap = fieldValue.getMap();
            if (fieldValueMap != null) {
                value = (XmlRpcValue) fieldValueMap.get("value");
            }
        }
        
        return value;
    }
    

    /**
     * Parses the date.
     * @param value the value
     * @return the date, or null if the value is null or zero
     * @throws IllegalStateException if there was an invalid type
     */
    private static Date parseDate(XmlRpcValue value) {
        // The date is stored as whole or fractional epoch seconds. For example, 1234.5 becomes
        // 1234500 ms.
        if (value != null) {
            double epochSeconds = 0.0;
            
            // Types: 6 date/time, 4 double, 2 int, 1 string
            if (value.getType() == 6) {
                return value.getDate();
            } else if (value.getType() == 4) {
                epochSeconds = value.getDouble();
            } else if (value.getType() == 2) {
                epochSeconds = value.getInt();
            } else if (value.getType() == 1) {
                String dateStr = value.getString();
                // An empty string or an unparsable number leaves 0, which returns null below; the
                // unparsable case is also logged.
                if (dateStr.length() > 0) {
                    try {
                        epochSeconds = Double.parseDouble(dateStr);
                    } catch (NumberFormatException e) {
                        Log.w(TAG, "Drupal node has an invalid creation date: " + dateStr);
                    }
                }
            } else {
                // Any other type is rejected rather than read as a date.
                throw new IllegalStateException("Invalid type for creation date: " + value);
            }
            
            // Zero means unset, so an exact epoch of 0 also returns null.
            if (epochSeconds != 0.0) {
                return new Date((long) (epochSeconds * 1000));
            }
        }
        
        return null;
    }
}

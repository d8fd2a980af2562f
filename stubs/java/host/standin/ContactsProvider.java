/*
 * Stand-in for Android's contacts provider, which Robolectric (the host here) lacks: the host's part
 * registers it under ContactsContract.AUTHORITY. Only what Register and WMoney call: it keeps the raw
 * contacts and data rows that applyBatch inserts, and answers the phone lookup with the saved numbers.
 */
package host.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {
    private final List<ContentValues> dataRows = new ArrayList<>();
    private long rawContacts;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri.equals(ContactsContract.RawContacts.CONTENT_URI)) {
            return ContentUris.withAppendedId(uri, ++rawContacts);
        }
        if (!uri.equals(ContactsContract.Data.CONTENT_URI)) {
            return null;
        }
        dataRows.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, dataRows.size());
    }

    /** PhoneLookup.CONTENT_FILTER_URI + "/number": the saved phone rows of that number, in the projection asked. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only phone lookups are answered, and any other URI gives null, unlike the platform
        // provider, which also serves raw contact and data queries.
        if (!uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI + "/")) {
            return null;
        }
        String number = uri.getLastPathSegment();
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues phone : dataRows) {
            // Numbers must match exactly here, whereas the platform's phone lookup also matches
            // numbers written in other formats.
            if (!Phone.CONTENT_ITEM_TYPE.equals(phone.getAsString(ContactsContract.Data.MIMETYPE))
                    || !number.equals(phone.getAsString(Phone.NUMBER))) {
                continue;
            }
            Long contact = phone.getAsLong(ContactsContract.Data.RAW_CONTACT_ID);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case ContactsContract.PhoneLookup._ID:
                        // This column holds the raw contact id, while the platform returns the
                        // aggregated contact's id.
                        row[i] = contact;
                        break;
                    case ContactsContract.PhoneLookup.NUMBER:
                        row[i] = number;
                        break;
                    case ContactsContract.PhoneLookup.DISPLAY_NAME:
                        row[i] = nameOf(contact);
                        break;
                    default:
                        break;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private String nameOf(Long contact) {
        for (ContentValues name : dataRows) {
            if (StructuredName.CONTENT_ITEM_TYPE.equals(name.getAsString(ContactsContract.Data.MIMETYPE))
                    && contact.equals(name.getAsLong(ContactsContract.Data.RAW_CONTACT_ID))) {
                return name.getAsString(StructuredName.DISPLAY_NAME);
            }
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

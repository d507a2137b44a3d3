/*
 * Every public call follows the same path: check parses the JSON and rejects bad credentials or a
 * missing document, collection resolves the named collection, the action runs, and answer wraps a
 * status and a message as a JSON body. Errors travel as WebApplicationException carrying a ready
 * response, which failure unwraps, and any other exception becomes a 500. No method throws to its
 * caller.
 */
package com.dalteria.api.restjson;

import java.util.HashSet;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.digest.DigestUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;

import com.dalteria.admin.view.CollectionView;
import com.dalteria.index.Collection;
import com.dalteria.index.CollectionManager;
import com.dalteria.scanner.storm.FieldsEnum;
import com.dalteria.util.Constants;

/**
 * The collection REST API: each call takes a {@link DalteriaDTO} as JSON, checks its API
 * key and licence id, and acts on the collection that its document names.
 */
public class CustomCollectionService {

	private static final ObjectMapper mapper = new ObjectMapper();

	public static Response addCollection(String json) {
		try {
			String name = colname(check(json));
			CollectionManager manager = CollectionManager.getInstance();
			// getCollectionID gives 0 for an unknown name, so any other value means the name is
			// taken.
			if (manager.getCollectionID(name) != 0) {
				return answer(409, "collection exists: " + name);
			}
			// The new id is one past the largest existing id below ADS_COLLECTION - 1, or 1 when
			// there is none; with ids 1, 2 and 5 below that bound it is 6. Ids at or above the
			// bound are ignored, and gaps left by deleted collections are not reused.
			int id = 1;
			for (CollectionView view : manager.getCollections()) {
				if (view.getCollectionID() < Constants.ADS_COLLECTION - 1) {
					id = Math.max(id, view.getCollectionID() + 1);
				}
			}
			// A custom collection starts with no language and no root URLs; save creates its index
			// and registers it.
			new Collection(id, Constants.CUSTOM, Constants.CUSTOM_INDEX, name, "", new HashSet()).save();
			return answer(200, "collection added: " + id);
		} catch (Exception e) {
			return failure(e);
		}
	}

	public static Response deleteCollection(String json) {
		try {
			Collection c = collection(check(json));
			CollectionManager.getInstance().removeCollection(c.getCollectionID());
			return answer(200, "collection deleted: " + c.getName());
		} catch (Exception e) {
			return failure(e);
		}
	}

	public static Response addDocument(String json) {
		try {
			DalteriaDTO dto = check(json);
			Collection c = collection(dto);
			DocumentDTO doc = dto.getDocument();
			// Without a uid the URL serves as the document id; when both are missing or blank the
			// call answers 400.
			String uid = doc.getUid() != null ? doc.getUid() : doc.getUrl();
			if (uid == null || uid.trim().equals("")) {
				return answer(400, "document without uid or url");
			}
			// A null content is stored as an empty string, and the checksum is taken over that
			// same stored string, so equal content yields an equal checksum.
			String content = doc.getContent() == null ? "" : doc.getContent();
			XContentBuilder builder = XContentFactory.jsonBuilder().startObject()
					.field(FieldsEnum.URL.toString(), doc.getUrl())
					.field(FieldsEnum.COL.toString(), "" + c.getCollectionID())
					.field(FieldsEnum.COLNAME.toString(), c.getName())
					.field(FieldsEnum.TITLE.toString(), doc.getTitle())
					.field(FieldsEnum.ALPHA.toString(), doc.getAlpha())
					.field(FieldsEnum.DESCRIPTION.toString(), doc.getDescription())
					.field(FieldsEnum.KEYWORDS.toString(), doc.getKeywords())
					.field(FieldsEnum.CONTENT.toString(), content)
					.field("location", doc.getLocation()).field("contenttype", doc.getContenttype())
					.field("size", doc.getSize()).field("categories", doc.getCategories()).field("meta", doc.getMeta())
					.endObject();
			c.addDocument(builder, uid, DigestUtils.md5Hex(content));
			return answer(200, "document added: " + uid);
		} catch (Exception e) {
			return failure(e);
		}
	}

	public static Response deleteDocument(String json) {
		try {
			DalteriaDTO dto = check(json);
			// deleteDocument matches by uid while delete matches by URL; both end in
			// deleteDocumentByUID, which checks the uid and old_uid fields.
			collection(dto).deleteDocumentByUID(dto.getDocument().getUid());
			return answer(200, "document deleted: " + dto.getDocument().getUid());
		} catch (Exception e) {
			return failure(e);
		}
	}

	public static Response clearCollection(String json) {
		try {
			Collection c = collection(check(json));
			c.clear();
			return answer(200, "collection cleared: " + c.getName());
		} catch (Exception e) {
			return failure(e);
		}
	}

	public static Response getStatus(String json) {
		try {
			Collection c = collection(check(json));
			long count = CollectionManager.getInstance().getNode().client().prepareCount(c.getFileName()).get().getCount();
			return answer(200, c.getName() + ": " + count + " documents");
		} catch (Exception e) {
			return failure(e);
		}
	}

	/** Crawls the collection again and adds what it finds. */
	public static Response add(String json) {
		try {
			Collection c = collection(check(json));
			// Scans without clearing first, so existing documents stay.
			CollectionManager.getInstance().refresh(c.getCollectionID());
			return answer(200, "collection crawled: " + c.getName());
		} catch (Exception e) {
			return failure(e);
		}
	}

	/** Deletes the document of the given URL from the collection. */
	public static Response delete(String json) {
		try {
			DalteriaDTO dto = check(json);
			collection(dto).deleteDocumentByUID(dto.getDocument().getUrl());
			return answer(200, "document deleted: " + dto.getDocument().getUrl());
		} catch (Exception e) {
			return failure(e);
		}
	}

	private static DalteriaDTO check(String json) throws Exception {
		DalteriaDTO dto = mapper.readValue(json, DalteriaDTO.class);
		// Checks run in order: API key, then licence id, then document presence, so a bad key
		// answers 401 even if the rest is also wrong. Any key result other than 600 is refused.
		if (Validator.validateApikey(dto.getApikey()) != 600) {
			throw new WebApplicationException(answer(401, "invalid api key"));
		}
		if (!Validator.validateLicenseId(dto.getLicenseid())) {
			throw new WebApplicationException(answer(403, "invalid licence id"));
		}
		if (dto.getDocument() == null) {
			throw new WebApplicationException(answer(400, "no document"));
		}
		return dto;
	}

	private static String colname(DalteriaDTO dto) {
		String name = dto.getDocument().getColname();
		if (name == null || name.trim().equals("")) {
			throw new WebApplicationException(answer(400, "no collection name"));
		}
		// The name is trimmed, so " news " and "news" name the same collection; matching is
		// otherwise exact.
		return name.trim();
	}

	private static Collection collection(DalteriaDTO dto) {
		String name = colname(dto);
		// An unknown name yields id 0, and ids given out by addCollection start at 1, so the
		// lookup returns null and the call answers 404.
		Collection c = CollectionManager.getInstance().getCollection(CollectionManager.getInstance().getCollectionID(name));
		if (c == null) {
			throw new WebApplicationException(answer(404, "no collection " + name));
		}
		return c;
	}

	private static Response failure(Exception e) {
		if (e instanceof WebApplicationException) {
			return ((WebApplicationException) e).getResponse();
		}
		return answer(500, String.valueOf(e));
	}

	private static Response answer(int status, String message) {
		// LinkedHashMap keeps status before message in the JSON.
		java.util.Map<String, Object> body = new java.util.LinkedHashMap<String, Object>();
		body.put("status", status);
		body.put("message", message);
		try {
			return Response.status(status).type(MediaType.APPLICATION_JSON).entity(mapper.writeValueAsString(body)).build();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}

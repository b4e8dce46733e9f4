/*
 * Base class of the concept interpretors. A subclass supplies its concept, its node check and
 * addNode, and may keep the defaults for the other five changes. Each default wraps the single
 * node or edge in a new generic model and builds a request through createRequest. It sends that
 * request with publishSyncModel for updates and edge additions, and with removeSyncModel for
 * removals. setContext must be called before any of these, because getModelsClient reads the
 * models entry of that context when it first creates the client. The parent, source and target ids
 * are accepted, but these defaults do not put them in the request.
 */
package fr.belmerix.gind.io.interpretation.engine.interpretor;

import fr.belmerix.gind.gov.models_gov.GJaxbPublishOptions;
import fr.belmerix.gind.gov.models_gov.GJaxbPublishSyncModel;
import fr.belmerix.gind.gov.models_gov.GJaxbSelectedKnowledgeSpace;
import fr.belmerix.gind.gov.models_gov.ModelsGov;
import fr.belmerix.gind.gov.models_gov.ModelsGovClient;
import fr.belmerix.gind.marshaller.AbstractJaxbObject;
import fr.belmerix.gind.modeler.genericmodel.GJaxbEdge;
import fr.belmerix.gind.modeler.genericmodel.GJaxbGenericModel;
import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;

import java.util.Arrays;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Base of the concept interpretors. Its default interpretation of a change passes it on to the
 * models service, for the same collaboration and knowledge space.
 */
public abstract class DefaultInterpretor {

	/**
	 * Set by setContext: the settings the engine hands to each interpretor.
	 */
	protected Map<String, Object> context = null;

	/**
	 * Created on the first call to getModelsClient and then reused by this instance.
	 */
	private ModelsGov models = null;

	/********************************************************************************************************************************************************************************************************/

	public DefaultInterpretor() throws Exception {
	}

	public void setContext(Map<String, Object> context) throws Exception {
		// The reference is kept, not copied, so every interpretor given the same map sees the same
		// entries.
		this.context = context;
	}

	/********************************************************************************************************************************************************************************************************/

	public ModelsGov getModelsClient() throws Exception {
		// Without setContext this throws a NullPointerException, and it does the same when the
		// context has no models entry; either failure surfaces from the change method that needed
		// the client.
		if (this.models == null) {
			String modelsAddress = this.context.get("models").toString();
			// Created once per interpretor instance and reused for every later request.
			this.models = ModelsGovClient.createClient(modelsAddress);
		}
		return this.models;
	}

	/********************************************************************************************************************************************************************************************************/

	public abstract QName getConcept();

	/**
	 * The engine passes the event's node, or null when the event has none, and refuses the event
	 * on false.
	 */
	public abstract boolean isAbleToInterpret(AbstractJaxbObject model);

	/**
	 * The only change method without a default; the engine calls it for the addNode action.
	 */
	public abstract void addNode(GJaxbNode node, String parentNodeId, String collaborationName, String knowledgespaceName, Map<QName, String> eventContext) throws Exception;

	/********************************************************************************************************************************************************************************************************/

	public void updateNode(GJaxbNode node, String parentNodeId, String collaborationName, String knowledgespaceName, Map<QName, String> eventContext) throws Exception {
		// The model holds only this node, so the request carries no parent id even when one is
		// given.
		GJaxbGenericModel model = new GJaxbGenericModel();
		model.getNode().add(node);
		getModelsClient().publishSyncModel(createRequest(model, collaborationName, knowledgespaceName, eventContext));
	}

	/********************************************************************************************************************************************************************************************************/

	public void removeNode(GJaxbNode node, String collaborationName, String knowledgespaceName, Map<QName, String> eventContext) throws Exception {
		// Same request shape as updateNode, sent as a removal.
		GJaxbGenericModel model = new GJaxbGenericModel();
		model.getNode().add(node);
		getModelsClient().removeSyncModel(createRequest(model, collaborationName, knowledgespaceName, eventContext));
	}

	/********************************************************************************************************************************************************************************************************/

	public void addEdge(GJaxbEdge edge, String sourceNodeId, String targetNodeId, String collaborationName, String knowledgespaceName, Map<QName, String> eventContext) throws Exception {
		// An added edge is published exactly as an updated one.
		updateEdge(edge, sourceNodeId, targetNodeId, collaborationName, knowledgespaceName, eventContext);
	}

	/********************************************************************************************************************************************************************************************************/

	public void updateEdge(GJaxbEdge edge, String sourceNodeId, String targetNodeId, String collaborationName, String knowledgespaceName, Map<QName, String> eventContext) throws Exception {
		GJaxbGenericModel model = new GJaxbGenericModel();
		// Only the edge is in the model, so the source and target ids are not sent.
		model.getEdge().add(edge);
		getModelsClient().publishSyncModel(createRequest(model, collaborationName, knowledgespaceName, eventContext));
	}

	/********************************************************************************************************************************************************************************************************/

	public void removeEdge(GJaxbEdge edge, String collaborationName, String knowledgespaceName, Map<QName, String> eventContext) throws Exception {
		GJaxbGenericModel model = new GJaxbGenericModel();
		model.getEdge().add(edge);
		getModelsClient().removeSyncModel(createRequest(model, collaborationName, knowledgespaceName, eventContext));
	}

	/********************************************************************************************************************************************************************************************************/

	/**
	 * The request for the selected knowledge space, with the labels of the event context's label
	 * entry, a bracketed list split as the concept interpretors' addNode does.
	 */
	private GJaxbPublishSyncModel createRequest(GJaxbGenericModel model, String collaborationName, String knowledgespaceName, Map<QName, String> eventContext) {
		GJaxbPublishSyncModel request = new GJaxbPublishSyncModel();
		request.setGenericModel(model);
		// The knowledge space is always set from the two names, which are whatever strings the
		// event gave.
		request.setSelectedKnowledgeSpace(new GJaxbSelectedKnowledgeSpace());
		request.getSelectedKnowledgeSpace().setCollaborationName(collaborationName);
		request.getSelectedKnowledgeSpace().setKnowledgeName(knowledgespaceName);
		// Options are always present; with no label entry their label list stays empty.
		request.setPublishOptions(new GJaxbPublishOptions());
		// The key must carry this namespace. A plain label key, which QName.valueOf parses without
		// a namespace when it has no braces, would not match.
		String label = eventContext.get(new QName("http://fr.belmerix.gind", "label"));
		if (label != null) {
			// Brackets and every space are removed before the split on commas. "[a, b]" gives a
			// and b, "[my label]" gives mylabel, and "[]" gives a single empty label, because
			// splitting an empty string yields one element.
			request.getPublishOptions().getLabel().addAll(Arrays.asList(label.replace("[", "").replace("]", "").replace(" ", "").split(",")));
		}
		return request;
	}
}

// Stand-in for the models service's messages: a generic model sent to a knowledge space.
package fr.belmerix.gind.gov.models_gov;

import fr.belmerix.gind.modeler.genericmodel.GJaxbGenericModel;

public class GJaxbPublishSyncModel {

	private GJaxbGenericModel genericModel;
	private GJaxbSelectedKnowledgeSpace selectedKnowledgeSpace;
	private GJaxbPublishOptions publishOptions;

	public GJaxbGenericModel getGenericModel() {
		return genericModel;
	}

	public void setGenericModel(GJaxbGenericModel genericModel) {
		this.genericModel = genericModel;
	}

	public GJaxbSelectedKnowledgeSpace getSelectedKnowledgeSpace() {
		return selectedKnowledgeSpace;
	}

	public void setSelectedKnowledgeSpace(GJaxbSelectedKnowledgeSpace selectedKnowledgeSpace) {
		this.selectedKnowledgeSpace = selectedKnowledgeSpace;
	}

	public GJaxbPublishOptions getPublishOptions() {
		return publishOptions;
	}

	public void setPublishOptions(GJaxbPublishOptions publishOptions) {
		this.publishOptions = publishOptions;
	}
}
